/*
 * Wraps a Dns so that lookups go through HeyCenter when one is present, with the wrapped Dns as
 * both the fallback and the local resolver the center calls. initRequest sets per-request state
 * before lookup. getDnsType reads the result's source afterwards, and reset clears the state.
 * report forwards a route's connect outcome to a DnsResultReporter component.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.model.DnsType
import com.heytap.common.interfaces.DnsResultReporter
import com.heytap.common.util.mkString
import com.heytap.common.utils.Defaults
import com.heytap.httpdns.AllnetResult
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc.getRetryStatus
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

internal class HeyDns(
        private val heyCenter: HeyCenter?,
        val dns: Dns
) : Dns {

    /**
     * These fields are mutable state shared by initRequest, lookup and reset, so concurrent
     * requests on one instance would overwrite each other's port, flag and URL.
     */
    private var port = 80
    private var dnsType = 0
    private var retry: Boolean = false
    private var requestUrl: String = ""

    /**
     * 初始化
     *
     * @param port 端口
     */
    fun initRequest(port: Int, request: Request?) {
        this.port = port
        this.dnsType = DnsType.TYPE_LOCAL.value
        if (request != null) {
            this.requestUrl = request.url.toString()
            this.retry = request.getRetryStatus()
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {

        if (heyCenter == null) {
            return dns.lookup(hostname)
        }

        val ipInfoList = heyCenter.lookup(hostname, port, retry, requestUrl) {
            // Each locally resolved address becomes its own IpInfo marked TYPE_LOCAL, with a
            // one-element address list.
            dns.lookup(it).map { address ->
                IpInfo(
                        hostname = hostname,
                        strategy = DnsType.TYPE_LOCAL.value,
                        ip = address.hostAddress,
                        inetAddress = address,
                        inetAddressList = CopyOnWriteArrayList(listOf(address))
                )
            }
        }
        if (ipInfoList.isNullOrEmpty()) {
            heyCenter.logger.error("DnsStub", "hey dns lookup is empty")
            return ArrayList()
        }
        // Only the first entry's dnsType is kept. With mixed sources, the first entry alone
        // decides getDnsType.
        this.dnsType = ipInfoList.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value

        val result = ArrayList<InetAddress>()

        // Entries whose inetAddressList is null add nothing, so the result can be empty even when
        // ipInfoList was not.
        ipInfoList.forEach { ipInfo ->
            ipInfo.inetAddressList?.forEach {
                result.add(it)
            }
        }
        return result
    }

    /**
     * 响应时获取DNS来源
     */
    fun getDnsType(): Int {
        return dnsType
    }

    /**
     * 响应后初始化
     */
    fun reset() {
        dnsType = DnsType.TYPE_LOCAL.value
        port = 80
        retry = false
        requestUrl = ""
    }


    fun report(route: Route, result: AllnetResult) {
        val url = route.address().url().toString()

        val address = route.socketAddress()
        val ip = address.address?.hostAddress ?: ""
        heyCenter?.getComponent(DnsResultReporter::class.java)?.reportResult(url, ip, route.dnsType, result.success, Defaults.orDefault(result.errorCode), result.message.mkString())

    }

    companion object {
        /**
         *
         * For java
         */
        @JvmStatic
        fun wrap(dns: Dns, center: HeyCenter?): Dns {
            // An existing HeyDns is unwrapped to its inner dns, so wrapping twice never nests two
            // layers. The new center replaces the old one.
            return (dns as? HeyDns)?.let {
                HeyDns(center,
                        it.dns
                )
            } ?: HeyDns(center, dns)
        }
    }
}
