/*
 * Executes an HttpRequest synchronously over a lazily built OkHttp client and converts the result
 * into an HttpResponse. The body is read fully before returning. The target IP reported for the
 * request is recorded in the request's extras under targetIp.
 */
package com.heytap.nearx.tap

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.util.UrlBuilder
import com.heytap.common.util.mkString
import com.heytap.httpdns.combine.DnsTimeConfig
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.okhttp.extension.util.HeaderUtil
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import java.util.concurrent.TimeUnit

class OkHttpRequestExecutor(private var httpdnsConfig: DnsTimeConfig?) : IRequestHandler {

    companion object {
        const val TARGET_IP_KEY = "targetIp"
    }

    /**
     * Built on the first doRequest, which reads the timeouts once; a missing or non-positive value
     * falls back to 3000 ms, so a connectTimeout of 0 becomes 3000.
     */
    private val clientLazy: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .connectTimeout(httpdnsConfig?.connectTimeout?.takeIf { it > 0 } ?: 3000L, TimeUnit.MILLISECONDS)
            .readTimeout(httpdnsConfig?.readTimeout?.takeIf { it > 0 } ?: 3000L, TimeUnit.MILLISECONDS)
            .writeTimeout(httpdnsConfig?.writeTimeout?.takeIf { it > 0 } ?: 3000L, TimeUnit.MILLISECONDS)
            .build()
    }

    override fun doRequest(request: HttpRequest): HttpResponse {
        val builder = Request.Builder()
        val client = clientLazy.value
        val hostHeader = request.header["Host"] as String?
        val httpUrl = if (hostHeader.isNullOrBlank()) null else HttpUrl.parse(request.url)
        val okhttpRequest = builder
            .url(UrlBuilder(request.url)
                .addParams(request.params)
                .build())
            .headers(HeaderUtil.toHeaders(request.header))
            .domain(hostHeader)
            .ip(httpUrl?.host()) // 用ip访问
            .build()
        val response = client.newCall(okhttpRequest).execute()
        val responseHeaders = response.headers()
        val headers = HeaderUtil.toMap(responseHeaders)
        val body = response.body
        // Reading the bytes here lets the response lambdas return cached values after the call has
        // finished.
        val bytes = body?.bytes()
        val contentLength = body?.contentLength()
        val targetIp = RequestExtFunc.getTargetIp(okhttpRequest)

        request.extras[TARGET_IP_KEY] = targetIp.mkString()
        return HttpResponse(
            response.code,
            "",
            headers,
            { bytes },
            { contentLength },
            request.extras
        )
    }
}
