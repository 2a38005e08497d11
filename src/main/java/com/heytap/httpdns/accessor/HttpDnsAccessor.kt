package com.heytap.httpdns.accessor

import android.net.Uri
import com.heytap.httpdns.HttpDnsCore

/**
 * The GSLB update-time channel: requests carry `TAP-GSLB: hostTime,globalTime` (the update times
 * held); a response's TAP-GSLB value ("host[,global]" parts, ';'-separated) that is newer refreshes
 * the host's addresses or the white list, and the new times are kept.
 */
class HttpDnsAccessor(private val core: HttpDnsCore) {

    fun buildHeaders(host: String): Map<String, String> =
        mapOf(TAP_GSLB to core.contextHolder.getHostTimeInfo(host))

    fun onGslbHeader(url: String, value: String) {
        val host = Uri.parse(url).host ?: return
        val times = value.split(';').map { part -> part.split(',').map { it.trim().toLongOrNull() ?: 0L } }
        val hostTime = times.maxOfOrNull { it[0] } ?: 0L
        val globalTime = times.maxOfOrNull { it.getOrElse(1) { 0L } } ?: 0L
        val resource = core.contextHolder
        val editor = resource.spConfig.edit()
        if (hostTime > resource.getHostUpdateTime(host)) {
            editor.putLong(LAST_UPDATE_TIME_FOR_HOST + host, hostTime)
            core.refreshHost(host, false)
        }
        if (globalTime > resource.getGlobalUpdateTime()) {
            editor.putLong(LAST_UPDATE_TIME, globalTime)
            core.checkWhiteList(true, false)
        }
        editor.apply()
    }

    companion object {
        private const val TAP_GSLB = "TAP-GSLB"
        const val LAST_UPDATE_TIME = "gslb_last_update_time"
        const val LAST_UPDATE_TIME_FOR_HOST = "gslb_last_update_time_"
    }
}
