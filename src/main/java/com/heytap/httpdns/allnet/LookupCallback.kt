package com.heytap.httpdns.allnet

import android.content.Context

/** The host's hooks into all-net lookups. */
interface LookupCallback {
    /** True when [host] must be resolved by local DNS. */
    fun lookupWith(context: Context, host: String, port: Int, url: String): Boolean

    fun onResult(context: Context, host: String, url: String, success: Boolean, message: String?, errorCode: Int)

    fun report(context: Context?, host: String?, ipInfo: Int?, ip: String?): Boolean
}
