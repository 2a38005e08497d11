package com.heytap.httpdns.allnet

/**
 * All-net (third-party) HTTP DNS: on or off, the region, the app's credentials on the all-net
 * service, and the host's callback that may force local DNS for a lookup.
 */
class AllnetConfig @JvmOverloads constructor(
    val isEnabled: Boolean,
    val region: String,
    val appId: String,
    val appSecret: String,
    val lookupCallback: LookupCallback? = null
)
