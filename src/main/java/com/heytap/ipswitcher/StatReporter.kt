/*
 * Writes each event id and its key-value pairs, collected into a map, as one debug log line. With
 * no logger, a report has no effect.
 */
package com.heytap.ipswitcher

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatReporter(
    val context: Context,
    private val appCode: Int = HttpStatHelper.APP_CODE,
    private val statisticCallback: StatisticCallback?,
    private val logger: Logger?,
    private val executor: Executor = Executors.newSingleThreadExecutor()
) {

    private val packageName: String by lazy { context.packageName }

    /**
     * Read once, on first access. Any failure from the package manager gives 0.
     */
    private val versionCode: Int by lazy {
        try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
            0
        }
    }

    fun reportEvent(eventId: String, vararg keyValue: Pair<String, String>) {
        logger?.debug("IPv6 StatHandler", "event $eventId,value ${keyValue.toMap()}")
    }
}
