/*
 * Stores and reads per-call values in the attachInfo map of the call's request, typed by cast, and
 * defines CallTimer, which records step moments as the call's events fire.
 */
package com.heytap.nearx.okhttp.extension.util

import com.heytap.common.bean.NetworkType
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.taphttp.statitics.bean.CallStat

/** What the parts attach to a call (kept on its request, beside what the OkHttp fork puts there). */
object CallExtFunc {
    /**
     * The timer is created on first request and stored, so later calls for the same call share one
     * timer.
     */
    fun getTimer(call: Call): CallTimer =
        call.request().attachInfo.getOrPut("timer") { CallTimer() } as CallTimer

    /**
     * Gives null when nothing is stored; a value of another type under this key makes the cast
     * throw.
     */
    fun getCallStat(call: Call): CallStat? = call.request().attachInfo["callStat"] as CallStat?

    fun setCallStat(call: Call, callStat: CallStat) {
        call.request().attachInfo["callStat"] = callStat
    }

    fun setRtt(call: Call, rtt: Long) {
        // The value is stored boxed under "rtt", and getRtt reads it back.
        call.request().attachInfo["rtt"] = rtt
    }

    fun getRtt(call: Call): Long? = call.request().attachInfo["rtt"] as Long?

    fun getTargetIp(call: Call): String? = RequestExtFunc.getTargetIp(call.request())

    /** The DNS source of the call's addresses, set by the OkHttp fork after its lookup. */
    fun getDnsType(call: Call): Int? = call.request().attachInfo["dnsType"] as Int?

    fun setNetworkType(call: Call, networkType: NetworkType) {
        // The value is kept under "networkType" beside the other attached values.
        call.request().attachInfo["networkType"] = networkType
    }
}

/** The moments (ms, monotonic) of a call's steps. */
class CallTimer {
    /**
     * A value of 0 means the step has not been reached.
     */
    private var dnsStart = 0L
    private var dnsEnd = 0L
    private var connectStart = 0L
    private var connectEnd = 0L
    private var tlsStart = 0L
    private var tlsEnd = 0L
    private var requestStart = 0L
    private var requestEnd = 0L
    private var headersStart = 0L
    private var headersEnd = 0L
    private var bodyStart = 0L
    private var bodyEnd = 0L
    private var callStart = 0L
    private var callEnd = 0L

    /**
     * nanoTime is monotonic and not wall-clock time, so only differences are meaningful, e.g.
     * dnsEndTime() − dnsStartTime() in ms.
     */
    private fun now() = System.nanoTime() / 1_000_000

    fun onCallStart() { callStart = now() }
    fun onDnsStart() { dnsStart = now() }
    fun onDnsEnd() { dnsEnd = now() }
    fun onConnectStart() { connectStart = now() }
    fun onSecureConnectStart() { tlsStart = now() }
    fun onSecureConnectEnd() { tlsEnd = now() }
    fun onConnectEnd() { connectEnd = now() }
    /**
     * A failed connect also sets the connect end, so the connect span covers failed connections
     * too.
     */
    fun onConnectFailed() { connectEnd = now() }
    fun onRequestHeadersStart() { requestStart = now() }
    fun onRequestHeadersEnd() { requestEnd = now() }
    /**
     * requestEnd is set at the end of the request headers, at body start and at body end, so it
     * holds whichever of these ran last.
     */
    fun onRequestBodyStart() { requestEnd = now() }
    fun onRequestBodyEnd() { requestEnd = now() }
    fun onResponseHeadersStart() { headersStart = now() }
    fun onResponseHeadersEnd() { headersEnd = now() }
    fun onResponseBodyStart() { bodyStart = now() }
    fun onResponseBodyEnd() { bodyEnd = now() }
    fun onCallEnd() { callEnd = now() }

    fun dnsStartTime() = dnsStart
    fun dnsEndTime() = dnsEnd
    fun connectStartTime() = connectStart
    fun connectEndTime() = connectEnd
    fun tlsStartTime() = tlsStart
    fun tlsEndTime() = tlsEnd
    fun requestStartTime() = requestStart
    fun requestEndTime() = requestEnd
    fun responseHeadersEndTime() = headersEnd
    fun bodyStartTime() = bodyStart
    fun bodyEndTime() = bodyEnd
}
