package com.heytap.nearx.net

/** What an [HttpClient] got back; the body is read through [bodyFunc] when asked for. */
class HttpResponse(
    private val code: Int,
    private val message: String,
    headers: Map<String, String>,
    private val bodyFunc: () -> ByteArray?,
    private val lengthFunc: () -> Long?,
    private val extras: Map<String, Any?>
) {
    /** Looked up in any case, as HTTP header names are. */
    private val headers = headers.toSortedMap(String.CASE_INSENSITIVE_ORDER)

    fun isSuccessful() = code in 200..299

    fun code() = code

    fun message() = message

    fun headers() = headers

    fun body(): ByteArray? = bodyFunc()
}
