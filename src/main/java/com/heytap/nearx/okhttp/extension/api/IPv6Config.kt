package com.heytap.nearx.okhttp.extension.api

/**
 * Configuration of ipv6.
 */
data class IPv6Config @JvmOverloads constructor(
    var useIpv6Switcher: Boolean,
    var ipv6ConfigId: Long = 0,
    @Deprecated(message = "should not set channelId here")
    val channelId: String = "",
    @Deprecated(message = "should not set buildNumber here")
    val buildNumber: String = "",
    var ipv6ConfigCode: String = ""
)
