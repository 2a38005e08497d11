package com.heytap.nearx.cloudconfig.observable

/** A stream of values: each subscriber gets the current value, then every later one. */
class Observable<T> private constructor(private val onSubscribe: ((T) -> Unit) -> Unit) {

    fun subscribe(subscriber: (T) -> Unit) = onSubscribe(subscriber)

    companion object {
        fun <T> create(onSubscribe: ((T) -> Unit) -> Unit) = Observable(onSubscribe)
    }
}
