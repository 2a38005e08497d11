package com.heytap.common

/** A cached list: memory first, else its loader. */
fun interface CacheLoader<T> {
    fun get(): List<T>
}
