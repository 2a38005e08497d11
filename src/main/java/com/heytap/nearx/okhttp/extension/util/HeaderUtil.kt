/*
 * Converts a name-to-value map into the OkHttp fork's Headers, and reads Headers back into a map.
 */
package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.okhttp3.Headers

object HeaderUtil {
    fun toHeaders(headers: Map<String, String>): Headers = Headers.of(headers)

    /** One value per name (the last). */
    fun toMap(headers: Headers): Map<String, String> = (0 until headers.size()).associate { headers.name(it) to headers.value(it) }
}
