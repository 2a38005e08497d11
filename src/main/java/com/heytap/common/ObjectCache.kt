package com.heytap.common

/** Values by key in memory, read through a loader when memory holds none. */
class ObjectCache<T> private constructor() {
    private val memory = MemoryCache<T>()

    fun editor(): MemoryCache<T> = memory

    fun loader(loader: () -> List<T>): Loader = Loader(loader)

    inner class Loader(private val loader: () -> List<T>) {
        fun key(key: String): CacheLoader<T> = CacheLoader { memory.getOrLoad(key, loader) }
    }

    companion object {
        fun <T> create(): ObjectCache<T> = ObjectCache()
    }
}
