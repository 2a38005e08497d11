/*
 * Serves hosts' addresses from one CacheStore shared by every instance in the process, whose
 * loader reads the database on the key host, carrier and aug.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.CacheStore
import com.heytap.common.util.mkString
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.HttpDnsConfig
import java.util.concurrent.ExecutorService

/** Hosts' addresses, in a process-wide memory store over the database. */
class DnsListManager(
    private val dnsConfig: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao
) {
    /** host + carrier + slot ("-1" for none), as DomainWhiteLogic.buildCacheKey builds it. */
    fun cacheKey(host: String, carrier: String): String = host + carrier + dnsConfig.aug.ifBlank { "-1" }

    /**
     * Whichever executor first creates the shared store is kept; executors passed later are
     * ignored.
     */
    fun cache(): CacheStore<AddressInfo> = getInstance(deviceResource.ioExecutor)

    /** The host's addresses for the current carrier. */
    fun getAddressInfo(host: String): AddressInfo? {
        // A null carrier becomes "", so host "a.com", carrier "46000" and a blank aug give the key
        // "a.com46000-1".
        val carrier = deviceResource.deviceInfo.carrier.mkString()
        return cache().withLoader { listOfNotNull(databaseHelper.queryAddressInfo(host, carrier)) }
            .build(cacheKey(host, carrier)).get().firstOrNull()
    }

    companion object {
        @Volatile
        private var sharedCache: CacheStore<AddressInfo>? = null

        /**
         * Double-checked locking ensures that only one store is created, even when threads race.
         */
        fun getInstance(executor: ExecutorService): CacheStore<AddressInfo> =
            sharedCache ?: synchronized(DnsListManager::class.java) {
                sharedCache ?: CacheStore.create<AddressInfo>(executor).also { sharedCache = it }
            }
    }
}
