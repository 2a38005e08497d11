package com.heytap.ipswitcher.strategy

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** Which addresses of a host a connection may use. */
enum class IpStrategy(val strategyName: String) {
    DEFAULT("default"), IPV4("ipv4"), IPV6("ipv6");

    fun filter(addresses: List<InetAddress>): List<InetAddress>? = when (this) {
        DEFAULT -> addresses
        IPV4 -> addresses.filterIsInstance<Inet4Address>()
        IPV6 -> addresses.filterIsInstance<Inet6Address>()
    }

    companion object {
        /** The strategy named [name]; DEFAULT for "default", "" or one that is not known. */
        fun fromName(name: String): IpStrategy = values().firstOrNull { it.strategyName == name } ?: DEFAULT
    }
}
