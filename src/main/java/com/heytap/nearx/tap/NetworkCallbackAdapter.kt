/*
 * Forwards platform ConnectivityManager available and lost callbacks to a NetworkObserver, tagging
 * each with the fixed NetworkType given at construction; with a null observer the events are
 * dropped.
 */
package com.heytap.nearx.tap

import android.net.ConnectivityManager
import android.net.Network
import com.heytap.common.bean.NetworkType

internal class NetworkCallbackAdapter(private val type: NetworkType,
                             private val observer: NetworkObserver?)
    : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        observer?.onNetworkAvailable(network, type)
    }

    override fun onLost(network: Network) {
        observer?.onNetworkLost(network, type)
    }
}
