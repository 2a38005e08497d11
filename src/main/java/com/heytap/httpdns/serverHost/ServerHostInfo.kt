package com.heytap.httpdns.serverHost

import com.heytap.common.util.TimeUtil

/** One HTTP-DNS server host the GSLB server gave for a preset host, under a GSLB key. */
class ServerHostInfo(var presetHost: String, val gslbKey: String) {
    var host: String? = null
    var scheme: String = "http"
    var port: Int = 0
    var weight: Int = 0
    var expiredAt: Long = 0L

    fun isMatched(presetHost: String?, gslbKey: String?): Boolean =
        this.presetHost == presetHost && this.gslbKey == gslbKey.orEmpty()

    fun isValid(): Boolean = !host.isNullOrBlank() && port > 0

    fun isExpired(): Boolean = expiredAt < TimeUtil.currentTime()

    override fun toString() = "ServerHostInfo($scheme://$host:$port for $presetHost, expiredAt=$expiredAt)"
}
