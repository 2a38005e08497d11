package com.heytap.common.model

import com.heytap.httpdns.dnsList.DnsIndex

/** A host lookup going down a HeyCenter's interceptor chain, with flags the links set for each other. */
class Request2(private val address: DnsIndex, private val url: String) {
    private val extras = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun getAddress(): DnsIndex = address

    fun getUrl(): String = url

    fun isHttps(): Boolean = url.startsWith("https:", true)

    fun put(key: String, value: String) {
        extras[key] = value
    }

    fun getBoolean(key: String, def: Boolean): Boolean = extras[key]?.toBoolean() ?: def
}
