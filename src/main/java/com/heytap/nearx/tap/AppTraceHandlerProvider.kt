package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.ConcurrentHashMap

/** One app-trace handler per product. */
object AppTraceHandlerProvider {
    private val handlers = ConcurrentHashMap<String, AppTraceHandler>()

    fun instance(productId: String, logger: Logger): AppTraceHandler =
        handlers.getOrPut(productId) { AppTraceHandler(productId, logger) }
}

/** Traces the product's network calls, once started with its cloud config. */
class AppTraceHandler(private val productId: String, private val logger: Logger) {
    @Volatile
    var cloudConfig: CloudConfigCtrl? = null
        private set

    fun init(cloudConfig: CloudConfigCtrl) {
        this.cloudConfig = cloudConfig
        logger.debug("AppTrace", "app trace of $productId started")
    }
}
