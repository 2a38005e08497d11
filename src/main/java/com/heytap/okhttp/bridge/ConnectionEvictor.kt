/*
 * Registers with DnsListenerRegistry when constructed, then evicts the client's pooled connections
 * for every host whose DNS hosts or IPs are reported as updated.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.api.DnsUpdateListener
import com.heytap.httpdns.DnsListenerRegistry
import com.heytap.nearx.okhttp3.OkHttpClient

class ConnectionEvictor internal constructor(private val client: OkHttpClient) : DnsUpdateListener {

    init {
        DnsListenerRegistry.addListener(this)
    }

    override fun onHostsUpdated(hosts: List<String>) {
        hosts.forEach {
            client.connectionPool().evictByHost(it)
        }
    }

    override fun onIpsUpdated(host: String, ips: List<String>) {
        client.connectionPool().evictByHost(host)
    }
}
