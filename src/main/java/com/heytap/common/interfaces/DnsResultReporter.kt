package com.heytap.common.interfaces

/** Told how a connection to an address a DNS source gave went (a HeyCenter component). */
fun interface DnsResultReporter {
    fun reportResult(url: String, ip: String, dnsType: Int, success: Boolean, code: Int, message: String)
}
