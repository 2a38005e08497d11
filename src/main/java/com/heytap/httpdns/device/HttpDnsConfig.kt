package com.heytap.httpdns.device

/**
 * The host's HTTP-DNS settings: the switches, the app's id, version and channel (sent in
 * Route-Data), the aug (slot) its unit sets are kept for, and the white list it ships with.
 */
class HttpDnsConfig @JvmOverloads constructor(
    val isHttpDnsEnabled: Boolean,
    val enableDnUnitSet: Boolean,
    val appId: String,
    val appVersion: String,
    val channel: String,
    val aug: String = "",
    val innerWhiteList: List<String>? = null
)
