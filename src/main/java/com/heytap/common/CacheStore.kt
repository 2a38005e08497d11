package com.heytap.common

import java.util.concurrent.ExecutorService

/**
 * Lists by key in memory, read through a loader ([withLoader]) or filled by a fetcher
 * ([withFetcher]) on [executor]. An empty load or fetch leaves memory as it was.
 */
class CacheStore<T> private constructor(private val executor: ExecutorService) {
    private val memory = MemoryCache<T>()

    fun memory(): MemoryCache<T> = memory

    fun withLoader(loader: () -> List<T>) = LoaderBuilder(loader)

    fun withFetcher(fetcher: () -> List<T>) = FetcherBuilder(fetcher)

    inner class LoaderBuilder(private val loader: () -> List<T>) {
        fun build(key: String): CacheLoader<T> = CacheLoader { memory.getOrLoad(key, loader) }
    }

    inner class FetcherBuilder(private val fetcher: () -> List<T>) {
        private var expired: () -> Boolean = { true }

        fun withExpireCheck(expired: () -> Boolean) = apply { this.expired = expired }

        fun build(key: String): CacheSource<T> = object : CacheSource<T> {
            override fun refresh() {
                fetcher().takeIf { it.isNotEmpty() }?.let { memory.put(key, it) }
            }

            override fun request() {
                if (expired()) executor.execute { refresh() }
            }
        }
    }

    companion object {
        fun <T> create(executor: ExecutorService): CacheStore<T> = CacheStore(executor)
    }
}
