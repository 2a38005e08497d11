/*
 * Turns raw network events for one NetworkType into updates of a DualNetworkManager's stored
 * networks. Each handler reclassifies a Wi-Fi network that has the extra capability as SUB_WIFI.
 * It ignores a Wi-Fi network matching the manager's sub-Wi-Fi network and updates the slot for the
 * resolved type. It then returns that type, and a null result tells the caller to suppress the
 * event.
 */
package com.heytap.nearx.tap

import android.content.Context
import android.net.Network
import com.heytap.common.bean.NetworkType
import java.lang.ref.WeakReference

class NetworkChangeObserver(private val networkManagerRef: WeakReference<DualNetworkManager>,
                            private val networkType: NetworkType) {
    fun getNetworkType(): NetworkType = networkType
    fun onNetworkAvailable(network: Network?, type: NetworkType): NetworkType? {
        // If the manager has been garbage-collected, the incoming type is returned unchanged and
        // nothing is updated, so the dispatcher still notifies listeners.
        val manager = networkManagerRef.get() ?: return type
        manager.logger?.debug("DualNetworkManager", "onAvailable: $type , id: ${network.toString()}")
        val realType = if (NetworkType.WIFI == type && hasSubWifiCapability(manager.context, network)) {
            NetworkType.SUB_WIFI
        } else {
            type
        }
        manager.logger?.debug("DualNetworkManager", "onAvailable: real $realType")
        // 如果当前监听到的Wifi Network Id == SubWifi的network Id，认为这个Wifi不可用
        if (realType == NetworkType.WIFI
                && network.toString() == manager.resolveSubWifiNetwork(false).toString()
        ) {
            return null
        }

        if (NetworkType.WIFI == realType) {
            // Only the first Wi-Fi network after none also resets the cellular observer; replacing
            // one Wi-Fi network with another just swaps the stored network.
            if (null == manager.wifiNetwork) {
                manager.updateWifiNetwork(network)
                manager.resetCellularObserver()
            } else {
                manager.updateWifiNetwork(network)
            }
        } else if (NetworkType.CELLULAR == realType) {
            manager.updateCellularNetwork(network)
        } else if (NetworkType.SUB_WIFI == realType) {
            manager.updateSubWifiNetwork(network)
        }
        return realType
    }

    fun onNetworkLost(network: Network?, type: NetworkType): NetworkType? {
        // As in onNetworkAvailable, a collected manager makes the incoming type pass through with
        // no state change.
        val manager = networkManagerRef.get() ?: return type
        manager.logger?.debug("DualNetworkManager", "onLost: $type , id: ${network.toString()}")
        val realType = if (NetworkType.WIFI == type && hasSubWifiCapability(manager.context, network)) {
            NetworkType.SUB_WIFI
        } else {
            type
        }
        manager.logger?.debug("DualNetworkManager", "onLost: real $realType")
        // 如果当前监听到的Wifi Network Id == SubWifi的network Id，认为这个Wifi不可用
        if (realType == NetworkType.WIFI
                && network.toString() == manager.resolveSubWifiNetwork(false).toString()
        ) {
            return null
        }

        if (NetworkType.WIFI == realType) {
            // The Wi-Fi slot is cleared only when it holds the lost network, so a newer Wi-Fi
            // network that replaced it stays.
            if (network == manager.wifiNetwork) manager.updateWifiNetwork(null)
        } else if (NetworkType.CELLULAR == realType) {
            // Cellular and sub-Wi-Fi slots are cleared on any loss of their type, without checking
            // which network was lost.
            manager.updateCellularNetwork(null)
        } else if (NetworkType.SUB_WIFI == realType) {
            manager.updateSubWifiNetwork(null)
        }
        return realType
    }

    private fun hasSubWifiCapability(context: Context, network: Network?): Boolean {
        val connectivityManager = NetworkMonitor.getConnectivityManager(context)
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
        // With no connectivity manager or no capabilities for the network, it is treated as plain
        // Wi-Fi.
        return if (null == networkCapabilities) {
            false
        } else {
            // 具有能力值30（隐藏常量）的Wifi视为SubWifi
            networkCapabilities.hasCapability(30)
        }
    }
}
