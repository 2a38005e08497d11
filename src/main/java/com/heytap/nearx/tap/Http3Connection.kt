/*
 * Presents a QUIC connection as a pooled, multiplexed connection to an OkHttp-style client.
 * Construction builds a quiche Config from QuicConfig and a Connection on it; connect reports
 * events around connectQuic, which dials the route's address with the URL host as SNI and then
 * starts a thread that runs the connection until it ends, marks it closed and releases it to the
 * pool. The closed flag is set by that thread or by markNoNewStreams, and matchesAddress and
 * isHealthy read it to stop reuse. Requests get streams through newStream, via the codec from
 * newCodec.
 */
package com.heytap.nearx.tap

import android.util.Log
import com.heytap.common.Logger
import com.heytap.common.util.IpUtil
import com.heytap.common.util.mkString
import com.heytap.nearx.net.quiche.Config
import com.heytap.nearx.net.quiche.Connection
import com.heytap.nearx.okhttp.extension.api.QuicConfig
import com.heytap.nearx.okhttp.extension.util.CallUtil
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.Handshake
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Route
import com.heytap.okhttp.bridge.HeyDns
import java.io.IOException
import java.net.Socket

internal class Http3Connection(private val connectionPool: ConnectionPool, private val logger: Logger, private val route: Route, private val quicConfig: QuicConfig) : ConnectionBase(null, route) {

    private val config: Config = Config()
    private val connection: Connection
    private var closed: Boolean = false

    init {
        // A zero or negative maxIdleTime leaves the Config's own idle timeout in place.
        if (quicConfig.maxIdleTime > 0) {
            config.setMaxIdleTimeout(quicConfig.maxIdleTime)
        }
        config.enableVerifyPeer(quicConfig.hostVerify)
        connection = Connection(config)
    }

    override fun connect(connectTimeout: Int, readTimeout: Int, writeTimeout: Int, pingInterval: Int, connectionRetryEnabled: Boolean, call: Call, eventListener: EventListener) {
        try {
            eventListener.connectStart(call, route.socketAddress(), route.proxy())
            eventListener.secureConnectStart(call)
            connectQuic(connectTimeout, readTimeout, writeTimeout, pingInterval)
            // success is set only after connectQuic returns, so the finally block reports failure
            // on any exception.
            connResult.success = true
            eventListener.secureConnectEnd(call, null)
            eventListener.connectEnd(call, route.socketAddress(), route.proxy(), Protocol.QUIC)
        } catch (e: IOException) {
            logger.debug("TapHttp", "Http3 connect failed: $e")
            // The failed connection is never used, so it and its config are released here.
            config.close()
            connection.close()
            connResult.message = e.toString()
            // Records this route's IP on the call as a failed address.
            CallUtil.recordFailedIp(call, route().socketAddress().address?.hostAddress.mkString())
            eventListener.connectFailed(call, route.socketAddress(), route.proxy(), Protocol.QUIC, e)
            throw Http3IOException(e)
        } finally {
            // Runs on success and failure alike, so a HeyDns resolver gets the outcome of every
            // attempt.
            val dns = route.address().dns()
            if (dns != null && dns is HeyDns) {
                dns.report(route, connResult)
            }
        }
    }

    private fun connectQuic(connectTimeout: Int, readTimeout: Int, writeTimeout: Int, pingInterval: Int) {
        var host = route.socketAddress().address.hostAddress
        // IPv6 literals need brackets before the port is appended
        if (IpUtil.isIpv4(host)) {
            host = "$host:${route.address().url().port()}"
        } else {
            host = "[$host]:${route.address().url().port()}"
        }
        val sni = route.address().url().host()
        connection.connect(host, sni, quicConfig.keepAliveUdpPing, connectTimeout)
        // Reached only when connect returns; if it throws, the catch in connect closes the config
        // instead.
        config.close()

        // Runs the connection until it ends, then hands it back to the pool
        Thread(Runnable {
            connection.start()
            connection.close()
            closed = true
            connectionPool.release(this)
        }).start()
    }

    override fun matchesAddress(address: Address, route: Route?): Boolean {
        if (noNewStreams || closed) {
            return false
        }
        // Only URL hosts are compared, so addresses that differ only by port match here.
        return address.url().host() == route().address()?.url()?.host()
    }

    /**
     * Gives 0 when there are no stats or reading the RTT fails.
     */
    public fun getRtt2(): Long {
        if (connection.stats() != null) {
            try {
                return connection.stats().getRtt()
            } catch (e: IOException) {
                TapLog.get().log(Log.WARN, "failed to get rtt", e)
            }
        }
        return 0
    }

    override fun supportsUrl(url: HttpUrl): Boolean {
        // Accepts only https URLs on the same port as this route's URL.
        if (!url.isHttps) {
            return false
        }
        if (url.port() != route.address().url().port()) {
            return false
        }
        return true
    }

    override fun newCodec(client: OkHttpClient, chain: Interceptor.Chain, allocation: StreamAllocation): ExchangeCodec {
        // The allocation must be a RealStreamAllocation, or the cast throws ClassCastException.
        return Http3Codec(client, chain, allocation as RealStreamAllocation, this, logger)
    }

    @Throws(Http3IOException::class)
    fun newStream(requestHeaders: List<Http3Header>, hasRequestBody: Boolean, readTimeout: Int, writeTimeout: Int): Http3Stream {
        try {
            // With no request body, the stream ends with the headers.
            return Http3Stream(connection, requestHeaders, !hasRequestBody, logger, readTimeout.toLong(), writeTimeout.toLong())
        } catch (e: IOException) {
            logger.debug("TapHttp", "Http3 new stream failed: $e")
            throw Http3IOException(e)
        }
    }

    override fun markNoNewStreams() {
        // Only stops reuse through matchesAddress and isHealthy; the QUIC connection itself stays
        // open.
        closed = true
    }

    override fun isHealthy(doExtensiveChecks: Boolean): Boolean {
        return !closed
    }

    override fun route(): Route {
        return route
    }

    /**
     * QUIC has no TCP socket or TLS Handshake object to expose, so both give null.
     */
    override fun socket(): Socket? {
        return null
    }

    override fun handshake(): Handshake? {
        return null
    }

    override fun isMultiplexed(): Boolean {
        return true
    }

    override fun protocol(): Protocol {
        return Protocol.QUIC
    }

    override fun toString(): String {
        return  "Connection{ protocol=${this.protocol()}}"
    }
}
