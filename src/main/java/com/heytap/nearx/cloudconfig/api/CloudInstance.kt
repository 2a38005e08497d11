package com.heytap.nearx.cloudconfig.api

import android.content.Context

/** One product's cloud-config instance, as hosts and the other heytap libraries use it. */
interface CloudInstance {
    val isDebugEnv: Boolean

    fun <T : Any?> registerService(clazz: Class<T>, someService: T)

    fun <T : Any> getService(clazz: Class<T>): T?

    fun <T : Any> createService(service: Class<T>): T

    /** The product id and its local product version. */
    fun getIdentity(): Pair<String, Int>

    fun notifyUpdate(version: Int)

    fun checkUpdateNow(): Boolean

    fun onConfigChecked(configType: Int, configId: String, version: Int)

    fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun reportError(msg: String, throwable: Throwable)
}
