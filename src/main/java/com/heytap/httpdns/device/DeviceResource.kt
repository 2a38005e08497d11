/*
 * Bundles the Android context, logger, shared preferences, device info and an I/O executor, and
 * keeps the TAP-GSLB-KEY in two stores. One is a key-value cache obtained lazily from HttpDnsCore,
 * the other is the shared preferences. Building an instance registers getTapGslbKey as the device
 * info's key provider. Reads go through the cache, whose query is given the preferences value as
 * fallback. Writes update both stores, but only when the value changes. The class also reads
 * global and per-host last-update times from the preferences.
 */
package com.heytap.httpdns.device

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.KeyValueCache
import com.heytap.common.Logger
import com.heytap.common.device.DeviceInfo
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.accessor.HttpDnsAccessor
import java.util.concurrent.ExecutorService

class DeviceResource(
    val context: Context,
    val logger: Logger,
    val spConfig: SharedPreferences,
    val deviceInfo: DeviceInfo,
    val ioExecutor: ExecutorService
) {

    companion object {
        private const val TAP_GSLB_KEY = "TAP-GSLB-KEY"
    }

    private val logTag = "DeviceResource"

    /**
     * The cache is created on first use rather than in the constructor. It can be null, in which
     * case reads return "" and saves reach only the preferences.
     */
    private val lazyResource: Lazy<KeyValueCache<String>?> = lazy {
        HttpDnsCore.getOrCreateGslbPlugin(ioExecutor)
    }

    init {
        deviceInfo.setGslbKeyProvider {
            getTapGslbKey()
        }
    }

    private val resource: KeyValueCache<String>?
        get() = lazyResource.value

    fun getTapGslbKey(): String {
        // falls back to the key persisted in the shared preferences
        return resource?.query {
            spConfig.getString(TAP_GSLB_KEY, null)?.run {
                listOf(this)
            } ?: emptyList()
        }?.withKey(TAP_GSLB_KEY)?.get(TAP_GSLB_KEY)?.run {
            if (this.isEmpty()) {
                ""
            } else {
                this[0]
            }

        } ?: ""
    }

    fun saveTapGslbKey(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }

        logger.debug(logTag, "saveTapGslbKey value:$value")

        // Comparing with the current key skips redundant writes, and commit writes the preferences
        // synchronously.
        if (value != getTapGslbKey()) {
            resource?.editor()?.put(TAP_GSLB_KEY, listOf(value))
            spConfig.edit()?.apply {
                putString(TAP_GSLB_KEY, value)
            }?.commit()
        }
    }

    /**
     * Example: a host time of 5 and a global time of 9 give "5,9"; missing entries read as 0.
     */
    fun getHostTimeInfo(host: String): String {
        return "${getHostUpdateTime(host)},${getGlobalUpdateTime()}"
    }

    fun getGlobalUpdateTime(): Long {
        return spConfig.getLong(HttpDnsAccessor.LAST_UPDATE_TIME, 0L)
    }

    fun getHostUpdateTime(host: String): Long {
        // The per-host key is the shared prefix with the host name appended.
        return spConfig.getLong(HttpDnsAccessor.LAST_UPDATE_TIME_FOR_HOST + host, 0L)
    }

}
