package com.heytap.common.api

/** Reads the headers of each response the host gets through a HeyCenter. */
interface ResponseHeaderInterceptor {
    fun applyGslbHeaders(url: String, headerGet: (String) -> String?)
}
