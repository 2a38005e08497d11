package com.heytap.nearx.tap

import android.net.Network
import com.heytap.common.bean.NetworkType

/** Told when a network of its type comes or goes (DualNetworkManager.registerObserver). */
interface NetworkObserver {
    fun getDefaultType(): NetworkType

    fun onNetworkAvailable(network: Network?, type: NetworkType)

    fun onNetworkLost(network: Network?, type: NetworkType)

    fun name(): String = javaClass.simpleName
}
