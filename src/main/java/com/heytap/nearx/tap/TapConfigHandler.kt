package com.heytap.nearx.tap

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.ConcurrentHashMap

/** The product's TAP network config, read from its cloud config (a HeyCenter component). */
class TapConfigHandler(val productId: String) {
    @Volatile
    var cloudConfig: CloudConfigCtrl? = null
        private set

    fun init(cloudConfig: CloudConfigCtrl) {
        this.cloudConfig = cloudConfig
    }
}

/** One TAP config handler per product. */
object TapConfigHandlerProvider {
    private val handlers = ConcurrentHashMap<String, TapConfigHandler>()

    fun instance(productId: String): TapConfigHandler = handlers.getOrPut(productId) { TapConfigHandler(productId) }
}
