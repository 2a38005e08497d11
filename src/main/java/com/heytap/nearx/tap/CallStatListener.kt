/*
 * Collects per-call network timings for HTTP and QUIC requests from call lifecycle callbacks and
 * reports them through an optional HttpStatHelper. callStart gets a CallStat from the helper and
 * stores it on the call through CallExtFunc. Later callbacks read the call's timer, compute phase
 * durations and write them into that CallStat's quic and http sections. The five duration fields
 * and extraTime are instance state shared by every call routed to this listener. addTimesToStat
 * flushes them into the stat's lists, and resetTimes clears them.
 */
package com.heytap.nearx.tap

import android.os.SystemClock
import com.heytap.common.model.DnsType
import com.heytap.common.util.mkString
import com.heytap.common.utils.Defaults
import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Connection
import com.heytap.nearx.okhttp3.Handshake
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

@Deprecated(message = "")
class CallStatListener(private val statHelper: HttpStatHelper?) {

    /**
     * Each duration holds the latest measurement of its phase. A value of 0 means the phase has
     * not been measured since construction or the last resetTimes.
     */
    private var dnsDuration: Long = 0L
    private var connectDuration: Long = 0L
    private var tlsDuration: Long = 0L
    private var requestDuration: Long = 0L
    private var responseHeaderDuration: Long = 0L


    /**
     * Holds repeat measurements. When a phase ends while its duration field is already positive,
     * the new value is also stored here. It is written into httpStat.extraTimes as a string when a
     * connection is acquired or fails.
     */
    private var extraTime: ExtraTime = ExtraTime()

    fun callStart(call: Call) {
        CallExtFunc.getTimer(call)?.onCallStart()
        val url = call.request().url
        // If statHelper is null or returns null, no CallStat is attached, and every later callback
        // that reads the stat skips its bookkeeping for this call.
        statHelper?.callStart(url.host(), url.encodedPath(), call.request().networkType())?.also {
            attachCallStat(call, it)
        }
    }

    fun callEnd(call: Call) {
        getCallStat(call)?.also { callStat ->
            if (callStat.commonStat.protocols.size > 1) {
                //存在多个协议时，先记录已有耗时，再重置计时
                addTimesToStat(callStat)
                // Besides zeroing the durations, this empties the protocol and restarts QUIC
                // timing, so the next protocol's attempt is measured from scratch.
                resetTimes(callStat)
            }
        }
    }

    fun dnsStart(call: Call, domainName: String) {
        CallExtFunc.getTimer(call)?.onDnsStart()
        getCallStat(call)?.also { callStat ->
            callStat.quicStat.quicDomain = domainName
        }
    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        CallExtFunc.getTimer(call)?.onDnsEnd()
        getCallStat(call)?.also { callStat ->
            CallExtFunc.getTimer(call)?.apply {
                // Example: a DNS start at 100 and end at 140 gives 40. If an earlier lookup had
                // already set dnsDuration to 25, the 40 also goes into extraTime.dns, and
                // dnsDuration becomes 40.
                val temp = this.dnsEndTime() - this.dnsStartTime()
                if (dnsDuration > 0) {
                    extraTime.dns = temp
                }
                dnsDuration = temp
                callStat.quicStat.quicDnsTime = dnsDuration
            }
        }

    }

    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        CallExtFunc.getTimer(call)?.onConnectStart()
        // The call's RTT is set to 0 at every connect attempt. connectFailed later reads it for
        // QUIC.
        CallExtFunc.setRtt(call, 0)
    }

    fun connectNoop(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
    }

    fun secureConnectStart(call: Call) {
        CallExtFunc.getTimer(call)?.onSecureConnectStart()
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?) {
        CallExtFunc.getTimer(call)?.onSecureConnectEnd()
        // This only checks that a CallStat exists. tlsDuration reaches the stat only when
        // addTimesToStat appends it to tlsTimes.
        CallExtFunc.getCallStat(call)?.also { _ ->
            CallExtFunc.getTimer(call)?.apply {
                val temp = this.tlsEndTime() - tlsStartTime()
                if (tlsDuration > 0) {
                    extraTime.tls = temp
                }
                tlsDuration = temp

            }
        }
    }

    fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        CallExtFunc.getTimer(call)?.onConnectEnd()

        CallExtFunc.getCallStat(call)?.also { callStat ->
            CallExtFunc.getTimer(call)?.apply {
                val temp = this.connectEndTime() - this.connectStartTime()
                if (connectDuration > 0) {
                    extraTime.connect = temp
                }
                connectDuration = temp
                // The connect duration is copied into the QUIC section whatever the protocol is.
                callStat.quicStat.quicConnectTime = connectDuration
            }
        }
    }

    fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?, ioe: IOException) {
        CallExtFunc.getTimer(call)?.onConnectFailed()

        CallExtFunc.getCallStat(call)?.also { callStat ->
            callStat.commonStat.targetIp = CallExtFunc.getTargetIp(call) ?: ""

            // The check uses the protocol stored before this attempt. The next line then
            // overwrites it with the failing attempt's protocol, or "HTTP" when that is null.
            if (isQuicProtocol(callStat.commonStat.protocol)) {
                callStat.quicStat.quicRtt = CallExtFunc.getRtt(call) ?: 0
            }
            callStat.commonStat.protocol = protocol?.name ?: "HTTP"
            // extraTime is serialized and reset so that repeats from the next attempt are recorded
            // as a separate entry.
            callStat.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper?.connFailed(callStat, inetSocketAddress.address?.hostAddress.mkString(), DnsType.fromValue(Defaults.orDefault(CallExtFunc.getDnsType(call))), ioe)
        }
    }

    fun connectionAcquired(call: Call, connection: Connection) {

        // The network type and, further down, the request's target IP are set even when no
        // CallStat is attached.
        CallExtFunc.setNetworkType(call, connection.route().address().network)

        val hostAddress = connection.route().socketAddress().address?.hostAddress.mkString()
        getCallStat(call)?.also { callStat ->
            callStat.commonStat.targetIp = hostAddress
            callStat.commonStat.protocol = connection.protocol()?.name.mkString()
            callStat.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            // The DNS type comes from the route here. connectFailed reads it from the call
            // instead.
            statHelper?.connAcquire(callStat, hostAddress, DnsType.fromValue(connection.route().dnsType), connection.route().address().network)

            val hostName = connection.route().socketAddress().address?.hostName
            if (hostName !=null)
                callStat.quicStat.quicDomain = hostName
        }



        RequestExtFunc.setTargetIP(call.request(), hostAddress)
    }

    fun connectionReleased(call: Call, connection: Connection) {
    }

    fun requestHeadersStart(call: Call) {
        CallExtFunc.getTimer(call)?.onRequestHeadersStart()
    }

    fun requestHeadersEnd(call: Call, request: Request) {
        CallExtFunc.getTimer(call)?.onRequestHeadersEnd()
    }

    fun requestBodyStart(call: Call) {
        CallExtFunc.getTimer(call)?.onRequestBodyStart()
    }

    fun requestBodyEnd(call: Call, byteCount: Long) {
        CallExtFunc.getTimer(call)?.onRequestBodyEnd()
    }

    fun responseHeadersNoop(call: Call, success: Boolean) {
    }

    fun responseBodyNoop(call: Call, success: Boolean, response: Response?) {
    }

    /**
     * This marks the start of the response headers on the timer and measures the request phase
     * from request start to request end.
     */
    fun requestBodyTimed(call: Call) {
        CallExtFunc.getTimer(call)?.onResponseHeadersStart()
        getCallStat(call)?.also {
            CallExtFunc.getTimer(call)?.apply {
                requestDuration = requestEndTime() - requestStartTime()
            }
        }

    }

    fun responseHeadersEnd(call: Call, response: Response) {
        CallExtFunc.getTimer(call)?.onResponseHeadersEnd()

        RequestExtFunc.setLastResponseCode(call.request(), response.code)

        getCallStat(call)?.also { callStat ->
            val code = response.code
            statHelper?.callResponseHeadersEnd(callStat, code)

            CallExtFunc.getTimer(call)?.apply {
                if (isQuicProtocol(callStat.commonStat.protocol)) {
                    // Both the QUIC header time and responseHeaderDuration run from request start
                    // to the end of the response headers, so they include the time spent sending
                    // the request.
                    callStat.quicStat.quicHeaderTime = responseHeadersEndTime() - requestStartTime()
                    statHelper?.callQuicEnd(callStat, true)
                }


                responseHeaderDuration = responseHeadersEndTime() - requestStartTime()

            }
            // 3xx responses are not treated as final: times are not flushed and no callEnd is
            // reported. For example, a 302 skips this block, while a 200 or 404 flushes the
            // durations and reports success.
            if (code !in 300..399) {
                addTimesToStat(callStat)
                statHelper?.callEnd(callStat, true)
                callStat.bodyException = true
            }
        }
    }

    fun responseBodyStart(call: Call) {
        CallExtFunc.getTimer(call)?.onResponseBodyStart()
    }

    fun responseHeadersStart(call: Call, byteCount: Long) {
        CallExtFunc.getTimer(call)?.onResponseBodyEnd()
    }

    fun responseBodyEnd(call: Call) {
        // The body time, from body start to body end, goes to the QUIC or HTTP section depending
        // on the protocol recorded on the stat.
        CallExtFunc.getTimer(call)?.onCallEnd()

        getCallStat(call)?.also { callStat ->
            if (isQuicProtocol(callStat.commonStat.protocol)) {
                CallExtFunc.getTimer(call)?.apply {
                    callStat.quicStat.quicBodyTime = bodyEndTime() - bodyStartTime()
                    statHelper?.callQuicBody(callStat, true)
                }
            } else {
                CallExtFunc.getTimer(call)?.also {
                    callStat.httpStat.bodyTime = it.bodyEndTime() - it.bodyStartTime()
                    statHelper?.callHttpBody(callStat, true)
                }
            }

        }
    }

    fun callFailed(call: Call, ioe: IOException) {
        CallExtFunc.getTimer(call)?.onCallEnd()

        getCallStat(call)?.also { callStat ->
            statHelper?.callException(callStat, ioe)
            CallExtFunc.getTimer(call)?.apply {
                // responseHeaderDuration is forced to 0, so the row flushed for a failed call
                // carries no header time.
                requestDuration = requestEndTime() - requestStartTime()
                responseHeaderDuration = 0
                addTimesToStat(callStat)
            }
            statHelper?.callEnd(callStat, false)

            // The body failure is reported to the QUIC or HTTP side, matching the protocol stored
            // on the stat.
            if (isQuicProtocol(callStat.commonStat.protocol)) {
                statHelper?.callQuicBody(callStat, false)
            } else {
                statHelper?.callHttpBody(callStat, false)
            }
        }
    }

    private fun getCallStat(call: Call): CallStat? {
        return CallExtFunc.getCallStat(call)
    }

    private fun attachCallStat(call: Call, callStat: CallStat) {
        CallExtFunc.setCallStat(call, callStat)
    }

    private fun isQuicProtocol(protocol: String?): Boolean {
        // The comparison ignores case. A null protocol matches none of the four names, so it
        // counts as non-QUIC.
        return protocol.equals("QUIC", true)
                || protocol.equals("h3", true)
                || protocol.equals("HTTP3", true)
                || protocol.equals("HTTP_3", true)
    }

    /**
     * Each flush appends one entry to each of the five lists, so entries at the same index belong
     * to the same attempt.
     */
    private fun addTimesToStat(callStat: CallStat) {
        callStat.httpStat.dnsTimes.add(dnsDuration)
        callStat.httpStat.connectTimes.add(connectDuration)
        callStat.httpStat.tlsTimes.add(tlsDuration)
        callStat.httpStat.requestTimes.add(requestDuration)
        callStat.httpStat.responseHeaderTimes.add(responseHeaderDuration)
    }

    /**
     * The durations and QUIC fields are cleared, and quicStartTime is restamped from uptimeMillis.
     * The protocol is emptied, so isQuicProtocol returns false until a later connection sets it
     * again.
     */
    private fun resetTimes(callStat: CallStat) {
        dnsDuration = 0
        connectDuration = 0
        tlsDuration = 0
        requestDuration = 0
        responseHeaderDuration = 0

        extraTime.reset()

        callStat.commonStat.protocol = ""
        callStat.quicStat.apply {
            quicStartTime = SystemClock.uptimeMillis()
            quicDnsTime = 0
            quicConnectTime = 0
            quicHeaderTime = 0
            quicErrorMessage.clear()
        }
    }
}
