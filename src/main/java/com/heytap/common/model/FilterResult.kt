package com.heytap.common.model

/** A list picked out of a larger one, and whether it holds only expired entries. */
class FilterResult<T> {
    var list: List<T>? = null
    var isExpired: Boolean = false
}
