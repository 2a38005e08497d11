package com.heytap.common.api

/** Adds headers to each request the host sends through a HeyCenter. */
interface RequestHeaderHandler {
    fun buildHeaders(url: String): Map<String, String?>
}
