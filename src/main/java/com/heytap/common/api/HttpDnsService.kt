package com.heytap.common.api

/** What the HTTP-DNS part offers the connection layer. */
interface HttpDnsService {
    fun evictHost(host: String)

    fun reportConnection(host: String, port: Int?, connIp: String, connectSuccess: Boolean, errorMsg: String)

    fun resolveMode(host: String): Int

    fun reportAllnetResult(url: String, ip: String, port: Int, connectSuccess: Boolean, speedEnable: Boolean, error: String)
}
