package com.heytap.common

import java.util.concurrent.ExecutorService

/** Values by key in memory, loaded on first query from a given source. */
class KeyValueCache<T> private constructor() {
    private val memory = MemoryCache<T>()

    fun editor(): MemoryCache<T> = memory

    fun query(loader: () -> List<T>): Query = Query(loader)

    inner class Query(private val loader: () -> List<T>) {
        /** Loads [key] into memory when memory holds nothing under it. */
        fun withKey(key: String): MemoryCache<T> = memory.also { it.getOrLoad(key, loader) }
    }

    companion object {
        fun <T> create(executor: ExecutorService): KeyValueCache<T> = KeyValueCache()
    }
}
