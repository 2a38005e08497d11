package com.heytap.common.api

/** Told when the hosts going through HTTP DNS, or a host's addresses, change. */
interface DnsUpdateListener {
    fun onHostsUpdated(hosts: List<String>)

    fun onIpsUpdated(host: String, ips: List<String>)
}
