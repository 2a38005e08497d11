package com.heytap.nearx.net

/** A GET request that an [HttpClient] sends: url, headers and timeouts in ms (<= 0: default). */
class HttpRequest private constructor(
    val url: String,
    val header: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    /** Query parameters a request handler appends to [url]; the libraries put theirs in the url. */
    val params: Map<String, String> = emptyMap()

    /** What the request handler tells about the exchange (e.g. "targetIp"), handed on with the response. */
    val extras: MutableMap<String, Any?> = LinkedHashMap()

    class Builder {
        private var url = ""
        private val header = LinkedHashMap<String, String>()
        private var connectTimeout = -1
        private var readTimeout = -1
        private var writeTimeout = -1

        fun url(url: String) = apply { this.url = url }

        fun addHeader(name: String, value: String) = apply { header[name] = value }

        fun headers(): Map<String, String> = header

        fun setTimeout(connect: Int, read: Int, write: Int) = apply {
            connectTimeout = connect
            readTimeout = read
            writeTimeout = write
        }

        fun build() = HttpRequest(url, header, connectTimeout, readTimeout, writeTimeout)
    }
}
