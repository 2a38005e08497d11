package com.heytap.nearx.cloudconfig.executor

import java.util.concurrent.Executors

/** The one background thread that runs init, update checks and downloads, in order. */
object TaskExecutor {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "CloudConfig-task").apply { isDaemon = true } }

    fun execute(runnable: Runnable) = executor.execute(runnable)
}
