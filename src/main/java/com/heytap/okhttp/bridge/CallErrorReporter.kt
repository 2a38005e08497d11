/*
 * Records a failed call. reportFailure marks the request for QUIC retry, reports the exception to
 * the stream allocation and detaches it, then appends the error to the call's stats and ends the
 * QUIC stat. reportError only appends the error text.
 */
package com.heytap.okhttp.bridge

import com.heytap.nearx.okhttp.extension.util.RequestExtFunc.setQuicRetryStatus
import com.heytap.nearx.okhttp.extension.util.CallExtFunc.getCallStat
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat

object CallErrorReporter {

    /**
     * 请求发生异常时设置重试标识
     */
    @JvmStatic
    fun reportFailure(
        client: OkHttpClient,
        call: Call,
        request: Request,
        streamAllocation: StreamAllocation,
        e: Exception
    ) {
        request.setQuicRetryStatus()

        streamAllocation.realStreamAllocation?.reportException(e)
        // With the reference cleared, a later reportFailure on this allocation finds null and
        // skips reportException.
        streamAllocation.realStreamAllocation = null

        val httpStat: CallStat? = getCallStat(call)
        httpStat?.apply {
            // Appended as class name, colon, message, e.g. "java.io.IOException:timeout". Nothing
            // is recorded when the call has no CallStat.
            this.httpStat.errorMessage.append(e.javaClass.name).append(":").append(e.message)
            val heyCenter = client.heyCenter
            val httpStatHelper: HttpStatHelper? =
                heyCenter?.getComponent(HttpStatHelper::class.java)
            httpStatHelper?.let {
                it.handleQuicMessage(this, e)
                // The stat is ended with false, marking this QUIC call as unsuccessful.
                it.callQuicEnd(httpStat, false)
            }
        }
    }


    @JvmStatic
    fun reportError(
        client: OkHttpClient,
        call: Call,
        e: Exception
    ) {
        val httpStat: CallStat? = getCallStat(call)
        httpStat?.apply {
            this.httpStat.errorMessage.append(e.javaClass.name).append(":").append(e.message)
        }
    }
}
