package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.okhttp3.Call
import java.util.concurrent.CopyOnWriteArrayList

object CallUtil {
    /** Remembers on the call an IP it failed to connect to. */
    fun recordFailedIp(call: Call, ip: String) {
        @Suppress("UNCHECKED_CAST")
        (call.request().attachInfo.getOrPut("failedIps") { CopyOnWriteArrayList<String>() } as MutableList<String>).add(ip)
    }
}
