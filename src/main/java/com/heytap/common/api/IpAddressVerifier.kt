package com.heytap.common.api

/** Tells whether a host name is an IP literal; a host may register one as a HeyCenter service. */
fun interface IpAddressVerifier {
    fun isIpAddress(host: String): Boolean
}
