/*
 * Keeps one process-wide set of config ids whose download is running: DownloadTask adds an id
 * before fetching and removes it afterwards, so contains tells whether a fetch is in flight.
 */
package com.heytap.nearx.cloudconfig.source.task

import java.util.concurrent.ConcurrentHashMap

/** The config ids with a download running. */
class ConfigTaskTracker private constructor() {
    private val running = ConcurrentHashMap.newKeySet<String>()

    fun contains(configId: String) = running.contains(configId)

    fun add(configId: String) = running.add(configId)

    fun remove(configId: String) = running.remove(configId)

    companion object {
        private val INSTANCE = ConfigTaskTracker()

        fun instance() = INSTANCE
    }
}
