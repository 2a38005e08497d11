package com.heytap.common

/** A cached list filled from a remote fetcher. */
interface CacheSource<T> {
    /** Fetches now, on the calling thread. */
    fun refresh()

    /** Fetches on the cache's executor when the list has expired. */
    fun request()
}
