package com.heytap.common.util

import com.heytap.common.api.IpAddressVerifier

/** IP literal checks and parsing, with no DNS lookup; the IpAddressVerifier a host registers. */
object IpUtil : IpAddressVerifier {
    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")
    private val IPV6 = Regex("^[0-9a-fA-F:]*:[0-9a-fA-F:.]*$")

    override fun isIpAddress(host: String): Boolean = isIpv4(host) || isIpv6(host)

    fun isIpv4(host: String): Boolean = IPV4.matches(host)

    fun isIpv6(host: String): Boolean = host.count { it == ':' } >= 2 && IPV6.matches(host)

    /** The four bytes of an IPv4 literal. */
    fun toAddressBytes(ip: String): ByteArray = ip.split('.').map { it.toInt().toByte() }.toByteArray()
}
