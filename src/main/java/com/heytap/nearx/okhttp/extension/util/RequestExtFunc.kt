package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.okhttp3.Request

/** What the parts attach to a request: the IP it reached, its last response code, its QUIC retry mark. */
object RequestExtFunc {
    fun getTargetIp(request: Request): String? = request.attachInfo["targetIp"] as String?

    fun setTargetIP(request: Request, ip: String) {
        request.attachInfo["targetIp"] = ip
    }

    fun setLastResponseCode(request: Request, code: Int) {
        request.attachInfo["lastCode"] = code
    }

    /** Whether the request is being retried after a failure. */
    fun Request.getRetryStatus(): Boolean = attachInfo["retry"] == true

    fun Request.setQuicRetryStatus() {
        attachInfo["retry"] = true
    }
}
