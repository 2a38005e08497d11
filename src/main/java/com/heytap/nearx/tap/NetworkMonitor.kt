/*
 * Registers Android ConnectivityManager callbacks for CELLULAR, WIFI and SUB_WIFI networks, each a
 * NetworkCallbackAdapter that forwards events for its type to the shared NetworkEventDispatcher.
 * Each type has one volatile slot: registerCallback fills it and unregisterCallback unregisters
 * and clears it. Both do nothing below Lollipop and swallow any Throwable.
 */
package com.heytap.nearx.tap

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.heytap.common.bean.NetworkType as NetType

class NetworkMonitor(private val context: Context, private val observerGroup: NetworkEventDispatcher) {

    @Volatile
    private var cellularCallback: ConnectivityManager.NetworkCallback? = null
    @Volatile
    private var wifiCallback: ConnectivityManager.NetworkCallback? = null
    @Volatile
    private var subWifiCallback: ConnectivityManager.NetworkCallback? = null

    companion object {
        const val MAX_RETRIES = 8
        const val IDLE_TIMEOUT = 30

        @JvmStatic
        fun getConnectivityManager(context: Context?): ConnectivityManager? {
            // Gives null when the context is null or the service is not a ConnectivityManager;
            // callers then skip the system call through ?.
            return context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        }
    }

    /**
     * If the ConnectivityManager is null, the slot is still filled although nothing was
     * registered, so later WIFI or SUB_WIFI calls return early.
     */
    fun registerCallback(type: NetType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val connectivityManager = getConnectivityManager(context)
                val builder = NetworkRequest.Builder()
                if (NetType.CELLULAR == type) {
                    val request = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
                    // A CELLULAR call replaces any earlier callback, unregistering it first.
                    cellularCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
                    cellularCallback = NetworkCallbackAdapter(NetType.CELLULAR, observerGroup)
                    cellularCallback?.let {
                        // requestNetwork asks the system to bring up a matching network, while
                        // WIFI below uses registerNetworkCallback, which only listens.
                        connectivityManager?.requestNetwork(request, it)
                    }
                } else if (NetType.WIFI == type) {
                    // While a WIFI callback is held, further registration is a no-op until
                    // unregisterCallback clears the slot.
                    if(wifiCallback != null){
                        return
                    }
                    val request = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
                    wifiCallback = NetworkCallbackAdapter(NetType.WIFI, observerGroup)
                    wifiCallback?.let {
                        connectivityManager?.registerNetworkCallback(request, it)
                    }
                } else if (NetType.SUB_WIFI == type) {
                    // Like WIFI, a SUB_WIFI callback is registered only once until cleared.
                    if(subWifiCallback != null){
                        return
                    }
                    val request = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(30).build()
                    subWifiCallback = NetworkCallbackAdapter(NetType.SUB_WIFI, observerGroup)
                    subWifiCallback?.let {
                        connectivityManager?.requestNetwork(request, it)
                    }
                }
            }
        } catch (e: Throwable) {
            // A failed registration holds no callback, so a later call can register again.
            if (NetType.CELLULAR == type) cellularCallback = null
            else if (NetType.WIFI == type) wifiCallback = null
            else if (NetType.SUB_WIFI == type) subWifiCallback = null
        }
    }

    fun unregisterCallback(type: NetType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val connectivityManager = getConnectivityManager(context)
                if (NetType.CELLULAR == type) {
                    cellularCallback?.let {
                        connectivityManager?.unregisterNetworkCallback(it)
                    }
                    // The slot is cleared even when it held no callback, so unregistering twice is
                    // harmless.
                    cellularCallback = null
                } else if (NetType.WIFI == type) {
                    wifiCallback?.let {
                        connectivityManager?.unregisterNetworkCallback(it)
                    }
                    wifiCallback = null
                } else if (NetType.SUB_WIFI == type) {
                    subWifiCallback?.let {
                        connectivityManager?.unregisterNetworkCallback(it)
                    }
                    subWifiCallback = null
                }
            }
        } catch (e: Throwable) {

        }
    }
}
