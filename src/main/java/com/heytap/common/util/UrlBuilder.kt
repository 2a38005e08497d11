/*
 * Gathers query parameters in insertion order and appends each to the parsed URL.
 */
package com.heytap.common.util

import android.net.Uri

/** A URL with query parameters appended. */
class UrlBuilder(private val url: String) {
    private val params = LinkedHashMap<String, String>()

    /**
     * A name given again replaces the earlier value but keeps its first position; pairs already in
     * the URL stay.
     */
    fun addParams(params: Map<String, String>) = apply { this.params.putAll(params) }

    fun build(): String {
        val builder = Uri.parse(url).buildUpon()
        params.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build().toString()
    }
}
