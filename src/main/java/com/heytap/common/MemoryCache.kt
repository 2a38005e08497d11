package com.heytap.common

import java.util.concurrent.ConcurrentHashMap

/** Lists of values kept in memory by key: the memory half of the caches beside it. */
class MemoryCache<T> {
    private val map = ConcurrentHashMap<String, List<T>>()

    fun get(key: String): List<T> = map[key] ?: emptyList()

    fun put(key: String, value: List<T>) {
        map[key] = value
    }

    fun remove(key: String) {
        map.remove(key)
    }

    /** What memory holds under [key], else what [loader] gives (kept when not empty). */
    fun getOrLoad(key: String, loader: () -> List<T>): List<T> =
        get(key).ifEmpty { loader().also { if (it.isNotEmpty()) put(key, it) } }
}
