/*
 * Runs at startup. It resets the HttpDnsCore cache when StartupCheck.shouldReset() is true, then
 * initialises DigestManager with the app context and logger.
 */
package com.heytap.okhttp.bridge

import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.util.StartupCheck
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.TraceConfig
import java.util.concurrent.ExecutorService

internal class InitTask(
    private val cache: HttpDnsCore,
    private val config: HeyConfig,
    private val heyCenter: HeyCenter,
    private val dnsConfig: HttpDnsDao,
    private val prefs: SharedPreferences,
    private val traceConfig: TraceConfig,
    private val executor: ExecutorService,
    private val logger: Logger
) : Runnable {
    override fun run() {
        if (StartupCheck.shouldReset()) {
            cache.reset()
        }

        // Called for its effect only; the returned instance is discarded.
        com.heytap.common.digest.DigestManager.instance(config.context, logger)
    }
}
