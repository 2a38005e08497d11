package com.heytap.nearx.net

import java.net.NetworkInterface

/** Tells the libraries whether the device is online; hosts may hand in their own. */
fun interface NetworkCallback {

    fun isNetworkAvailable(): Boolean

    companion object {
        /** Online while a network interface other than loopback is up. */
        fun defaultCallback(): NetworkCallback? = NetworkCallback {
            try {
                NetworkInterface.getNetworkInterfaces()?.toList()?.any { it.isUp && !it.isLoopback } ?: false
            } catch (e: Exception) {
                false
            }
        }
    }
}
