/*
 * Android helpers for the application context, a main-thread test and a network type name; reports
 * record the name and NetworkChangeReceiver compares it with "WIFI".
 */
package com.heytap.nearx.cloudconfig.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper

object NetworkUtils {
    fun getAppContext(context: Context): Context? = context.applicationContext

    /**
     * This is false on a thread that has no Looper.
     */
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    /** "WIFI", "MOBILE", or "UNKNOWN" when offline or unknown. */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        return when {
            // A missing service, no active network or a disconnected one all give UNKNOWN, as do
            // other types such as ethernet.
            info == null || !info.isConnected -> "UNKNOWN"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> "UNKNOWN"
        }
    }
}
