package com.heytap.common

/** A cached list: memory first, else its loader. */
fun interface AdLifecycle<T> {
    fun get(): List<T>
}
