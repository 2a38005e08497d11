/*
 * Turns a raw HTTP response into a ServerHostResponse and logs the status code and body at verbose
 * level.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.httpdns.device.EnvVariant
import com.heytap.nearx.net.HttpResponse

/** An HTTP-DNS server's answer: success (HTTP 200), the body text and the headers. */
class ServerHostResponse(
    val body: String?,
    val isSuccess: Boolean,
    val headers: Map<String, String>?,
    val message: String?
) {
    companion object {
        fun parse(tag: String, url: String, response: HttpResponse, flag: Boolean, env: EnvVariant, logger: Logger): ServerHostResponse {
            // A null body stays null; otherwise the bytes are decoded as UTF-8 text.
            val body = response.body()?.let { String(it) }
            logger.verbose(tag, "response of $url: ${response.code()} $body")
            // Only code 200 counts as success; 204 or 304, for example, give isSuccess false.
            return ServerHostResponse(body, response.code() == 200, response.headers(), response.message())
        }
    }
}
