package com.heytap.okhttp.bridge

import com.heytap.common.interfaces.DnsChangeListener
import com.heytap.httpdns.DnsListenerRegistry
import com.heytap.nearx.okhttp3.OkHttpClient

class ConnectionEvictor internal constructor(private val client: OkHttpClient) : DnsChangeListener {

    /**
     * Each instance registers itself on construction, and nothing here removes it.
     */
    init {
        DnsListenerRegistry.addListener(this)
    }

    override fun evictHosts(hosts: MutableList<String>) {
        hosts.forEach {
            client.connectionPool().evictByHost(it)
        }
    }

    /**
     * Evicts every pooled connection for the host, whatever the ips list holds.
     */
    override fun evictHost(host: String, ips: MutableList<String>) {
        client.connectionPool().evictByHost(host)
    }
}
