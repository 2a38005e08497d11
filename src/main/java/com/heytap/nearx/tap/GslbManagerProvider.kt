/*
 * Hands out one GslbConfigLoader per non-blank product id and holds each loader only weakly. Once
 * a loader has been garbage-collected, the next getOrCreate for that id builds and stores a fresh
 * one.
 */
package com.heytap.nearx.tap

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object GslbManagerProvider {
    private val instances: ConcurrentHashMap<String, WeakReference<GslbConfigLoader>> by lazy {
        ConcurrentHashMap<String, WeakReference<GslbConfigLoader>>()
    }



    fun getOrCreate(productId: String): GslbConfigLoader {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        val gslbManager = instances[productId]?.get()
        return if (gslbManager != null) {
            gslbManager
        } else {
            val instance = GslbConfigLoader()
            instances[productId] = WeakReference(instance)
            return instance
        }
    }
}
