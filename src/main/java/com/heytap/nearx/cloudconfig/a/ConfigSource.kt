package com.heytap.nearx.cloudconfig.a

/** Told by the store when a config item has loaded, or loading failed. */
interface ConfigSource<T> {
    fun onConfigItemLoaded(result: T)

    fun onLoadFailure(t: Throwable)
}
