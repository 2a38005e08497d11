package com.heytap.httpdns.domainUnit

import com.heytap.common.CacheStore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** Hosts' unit sets, in memory over the database. */
class DomainUnitManager(
    private val dnsConfig: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    statHelper: HttpStatHelper?
) {
    private val store = CacheStore.create<DomainUnitEntity>(deviceResource.ioExecutor)

    fun cacheKey(host: String): String = host + dnsConfig.aug

    fun cache(): CacheStore<DomainUnitEntity> = store

    fun getDnUnitSet(host: String): String? =
        store.withLoader { listOfNotNull(databaseHelper.queryDomainUnit(host, dnsConfig.aug)) }
            .build(cacheKey(host)).get().firstOrNull()?.dnUnitSet

    /** Keeps [dnUnitSet] for [host]; false when it is the one held and [saveStrictly] is not set. */
    fun saveDnUnitSet(host: String, dnUnitSet: String, version: Long, type: String, saveStrictly: Boolean): Boolean {
        if (!saveStrictly && dnUnitSet == getDnUnitSet(host)) return false
        val entity = DomainUnitEntity(dnUnitSet, version, host, dnsConfig.aug, deviceResource.deviceInfo.adg)
        store.memory().put(cacheKey(host), listOf(entity))
        databaseHelper.saveDomainUnit(entity)
        return true
    }

    companion object {
        /** The unit set of a host the server put in none; it matches every address. */
        fun mDefaultDnUnitSet(): String = ""
    }
}
