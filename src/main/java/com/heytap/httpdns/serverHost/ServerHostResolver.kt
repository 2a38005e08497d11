/*
 * Sends a ServerHostRequest to each base URL from serverHosts in turn, stopping at the first
 * answer that passes both of the request's checks. Headers and the GSLB key are added per attempt,
 * and the query string is built once per call. Failures are logged and never thrown; if no host
 * answers well, the result is null.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.TraceConfig
import java.net.URLEncoder

/**
 * Sends [ServerHostRequest]s to the HTTP-DNS server hosts [serverHosts] gives (base URLs, best
 * first) through the [IRequestHandler] service, trying the next host until one answer passes the
 * request's checks. Never throws: no answer is null.
 */
class ServerHostResolver(
    private val env: EnvVariant,
    private val logger: Logger,
    trace: TraceConfig?,
    private val serverHosts: () -> List<String>,
    private val deviceResource: DeviceResource
) {
    /**
     * The host list is read anew at each call, so each call uses the current hosts. An empty list
     * gives null without sending anything.
     */
    fun <T> execute(request: ServerHostRequest<T>): T? {
        // With no IRequestHandler service, nothing is sent: the call logs a warning and gives
        // null.
        val handler = HeyCenter.getService(IRequestHandler::class.java) ?: return null.also {
            logger.warn(TAG, "no IRequestHandler service registered")
        }
        // Values are URL-encoded and keys are not. For example, {dn: "a b", v: "1"} becomes
        // "dn=a+b&v=1".
        val query = request.params.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        for (base in serverHosts()) {
            val url = base + request.path() + if (query.isEmpty()) "" else "?$query"
            try {
                val builder = HttpRequest.Builder().url(url)
                request.headers.forEach { (name, value) -> builder.addHeader(name, value) }
                // Added after the request's own headers, for every host tried.
                builder.addHeader("TAP-GSLB-KEY", deviceResource.getTapGslbKey())
                val response = ServerHostResponse.parse(TAG, url, handler.doRequest(builder.build()), true, env, logger)
                // Parsing runs before the checks, so the parser also sees failed (non-200)
                // responses.
                val result = request.parse(response)
                // Either check failing moves on to the next host, just as an exception does.
                if (request.checker(response) && request.resultCheck(result)) return result
            } catch (e: Exception) {
                logger.warn(TAG, "request $url failed: $e")
            }
        }
        // Reached when the list is empty or every host failed or was rejected.
        return null
    }

    companion object {
        private const val TAG = "ServerHostResolver"
    }
}
