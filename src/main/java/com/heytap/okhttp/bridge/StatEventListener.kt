/*
 * Wraps the host's OkHttp EventListener so that one listener serves both the host and the
 * statistics. Every callback first calls the delegate, then the matching step of a
 * CallStatListener built from the helper. The host therefore sees each event before it is
 * recorded, and an exception from the delegate skips the recording. The dispatcher and the helper
 * may be null; a null dispatcher only drops the connect-failure broadcast.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.EventType
import com.heytap.common.event.EventCall
import com.heytap.common.event.EventListener2
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Connection
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.Handshake
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.CallStatListener
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Hands every event of a call to the host's listener and to the call's statistics; a failed connect
 * is also sent to the HeyCenter's listeners as [EventType.CONNECTION_FAILED] with its address.
 */
@Suppress("DEPRECATION")
internal class StatEventListener(
    private val delegate: EventListener,
    private val dispatcher: EventListener2?,
    statHelper: HttpStatHelper?
) : EventListener() {
    /**
     * One CallStatListener is built per wrapper, and statHelper is passed on even when it is null.
     */
    private val stat = CallStatListener(statHelper)

    override fun callStart(call: Call) {
        delegate.callStart(call)
        stat.callStart(call)
    }

    override fun dnsStart(call: Call, domainName: String) {
        delegate.dnsStart(call, domainName)
        stat.dnsStart(call, domainName)
    }

    /**
     * The resolved list reaches both sides unchanged, in resolver order.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        delegate.dnsEnd(call, domainName, inetAddressList)
        stat.dnsEnd(call, domainName, inetAddressList)
    }

    /**
     * The address and proxy belong to this attempt; each new connect attempt of the call calls
     * this again.
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        delegate.connectStart(call, inetSocketAddress, proxy)
        stat.connectStart(call, inetSocketAddress, proxy)
    }

    override fun secureConnectStart(call: Call) {
        delegate.secureConnectStart(call)
        stat.secureConnectStart(call)
    }

    /**
     * The handshake may be null and is passed on unchanged to both sides.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        delegate.secureConnectEnd(call, handshake)
        stat.secureConnectEnd(call, handshake)
    }

    /**
     * The negotiated protocol may be null; both sides get it as given.
     */
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        delegate.connectEnd(call, inetSocketAddress, proxy, protocol)
        stat.connectEnd(call, inetSocketAddress, proxy, protocol)
    }

    /**
     * Called for each failed connect attempt, so a call that tries three addresses in turn can
     * produce three broadcasts.
     */
    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException
    ) {
        delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        stat.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // The event carries a new, empty EventCall, so listeners get the address only as the
        // single extra argument.
        dispatcher?.onEvent(EventType.CONNECTION_FAILED, EventCall(), inetSocketAddress)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        delegate.connectionAcquired(call, connection)
        stat.connectionAcquired(call, connection)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        // A released connection goes to the host's listener only; the statistics get no step here.
        delegate.connectionReleased(call, connection)
    }

    override fun requestHeadersStart(call: Call) {
        delegate.requestHeadersStart(call)
        stat.requestHeadersStart(call)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        delegate.requestHeadersEnd(call, request)
        stat.requestHeadersEnd(call, request)
    }

    override fun requestBodyStart(call: Call) {
        delegate.requestBodyStart(call)
        stat.requestBodyStart(call)
    }

    /**
     * The byte count of the request body is given to both sides as is.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        delegate.requestBodyEnd(call, byteCount)
        stat.requestBodyEnd(call, byteCount)
    }

    override fun responseHeadersStart(call: Call) {
        delegate.responseHeadersStart(call)
        stat.requestBodyTimed(call)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        delegate.responseHeadersEnd(call, response)
        stat.responseHeadersEnd(call, response)
    }

    override fun responseBodyStart(call: Call) {
        delegate.responseBodyStart(call)
        stat.responseBodyStart(call)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        delegate.responseBodyEnd(call, byteCount)
        stat.responseHeadersStart(call, byteCount)
    }

    override fun callEnd(call: Call) {
        delegate.callEnd(call)
        stat.responseBodyEnd(call)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        delegate.callFailed(call, ioe)
        stat.callFailed(call, ioe)
    }
}
