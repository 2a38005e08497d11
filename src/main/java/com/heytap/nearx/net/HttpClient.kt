/*
 * Defines how the libraries send an HTTP request and provides a default client over
 * HttpURLConnection that builds the whole response in memory.
 */
package com.heytap.nearx.net

import java.net.HttpURLConnection
import java.net.URL

/** Sends the libraries' HTTP requests; hosts may hand in their own. */
interface HttpClient {

    fun execute(request: HttpRequest): HttpResponse

    companion object {
        private val DEFAULT: HttpClient = object : HttpClient {
            override fun execute(request: HttpRequest): HttpResponse {
                val connection = URL(request.url).openConnection() as HttpURLConnection
                try {
                    // A non-positive timeout leaves the connection's own default, matching
                    // HttpRequest's rule that a value of 0 or below means the default.
                    if (request.connectTimeout > 0) connection.connectTimeout = request.connectTimeout
                    if (request.readTimeout > 0) connection.readTimeout = request.readTimeout
                    request.header.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    val code = connection.responseCode
                    // Bodies of 4xx and 5xx responses come from errorStream, which can be null and
                    // then gives a null body.
                    val stream = if (code < 400) connection.inputStream else connection.errorStream
                    // The body is read fully before the finally disconnects, so the body lambda
                    // returns bytes already held once the connection is closed.
                    val body = stream?.use { it.readBytes() }
                    // The status line's null key is dropped, and only the first value of a
                    // repeated header is kept.
                    val headers = connection.headerFields.filterKeys { it != null }
                        .map { (name, values) -> name.lowercase() to (values.firstOrNull() ?: "") }.toMap()
                    return HttpResponse(code, connection.responseMessage ?: "", headers, { body },
                        { body?.size?.toLong() }, emptyMap())
                } finally {
                    connection.disconnect()
                }
            }
        }

        /** A client over HttpURLConnection; response header names in lower case. */
        fun defaultClient(): HttpClient = DEFAULT
    }
}
