/*
 * Decides whether a host is on a domain white list and keeps that list in a process-wide cache
 * store, backed by the database and refreshed from a server. Reads go through localCache, which
 * loads from the database. listSource fetches over the network through netRequest when
 * isListExpired finds the last pull is a week old or was never saved. The preference key
 * "dn_list_pull_time" ties the pieces together: savePullTime writes it only after a non-empty
 * fetch, and the check and seeding methods read it. Within one instance, requestInProgress lets
 * only one of the fetcher or resendWhiteListRequest run a request at a time.
 */
package com.heytap.httpdns.whilteList

import android.text.format.DateUtils
import com.heytap.common.CacheLoader
import com.heytap.common.CacheSource
import com.heytap.common.CacheStore
import com.heytap.common.Logger
import com.heytap.common.service.AppInfoService
import com.heytap.common.util.mkString
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.DnsListenerRegistry
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.serverHost.ServerApi
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.httpdns.serverHost.ServerHostResolver
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 域名白名单逻辑类，使用 CacheLoader/CacheSource 机制管理白名单数据
 *
 * @param deviceResource 设备资源
 * @param databaseHelper 数据库操作类
 * @param serverHostFetcher 网络请求处理类
 * @param statHelper 上报
 */
internal class DomainWhiteLogic(
    private val dnsEnv: EnvVariant,
    private val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val serverHostFetcher: ServerHostResolver?,
    private val statHelper: HttpStatHelper?
) {

    private val logger: Logger by lazy {
        deviceResource.logger
    }

    /**
     * 域名白名单缓存仓库
     */
    val whiteListCache: CacheStore<DomainWhiteEntity> by lazy {
        // The store comes from getInstance, so every instance shares one CacheStore, created with
        // the executor of whichever caller arrives first.
        getInstance(deviceResource.ioExecutor)
    }

    /**
     * 标记白名单请求的网络是否正在进行
     */
    private val requestInProgress = AtomicBoolean(false)

    /**
     * 域名白名单 应用 id
     */
    private val appId by lazy {
        val service = HeyCenter.getService(AppInfoService::class.java)
        service?.appId().mkString()
    }

    /**
     * 封装后的域名白名单数据，从数据库加载
     */
    private val localCache: CacheLoader<DomainWhiteEntity> by lazy {
        // The loader and listSource are built on the same WHITE_LIST_CACHE_KEY, so they read and
        // write the same entry of the shared store.
        whiteListCache.withLoader { databaseHelper.queryWhiteList() }.build(WHITE_LIST_CACHE_KEY)
    }

    /**
     * 域名白名单数据源：过期时通过网络请求拉取白名单并写入数据库
     */
    private val listSource: CacheSource<DomainWhiteEntity> by lazy {
        whiteListCache.withFetcher {
            // A concurrent caller that loses this compareAndSet gets an empty list at once instead
            // of waiting for the running request.
            if (requestInProgress.compareAndSet(false, true)) {
                logger.verbose(TAG, "send white list request.")
                val dn = serverHostFetcher?.execute(netRequest)
                val toList = if (dn != null) {
                    // An empty result is still returned, but the database and pull time are left
                    // as they were, so the list stays expired and a later check asks again.
                    if (dn.isNotEmpty()) {
                        databaseHelper.updateWhiteList(dn)
                        savePullTime()
                        logger.debug(
                            TAG,
                            "get white list from net ,size is ${dn.size},update time ${TimeUtil.currentTimeText()}"
                        )
                    }
                    dn
                } else {
                    listOf()
                }
                requestInProgress.set(false)
                toList
            } else {
                logger.verbose(TAG, "has already request white ..")
                listOf()
            }
        }.withExpireCheck { isListExpired() }
            .build(WHITE_LIST_CACHE_KEY)
    }

    /**
     * 拉取白名单的网络请求
     */
    private val netRequest: ServerHostRequest<List<DomainWhiteEntity>> by lazy {
        // appId is resolved once, the first time this request is built, and sent as the TAP-APP
        // header.
        val headerMap = mutableMapOf(Pair("TAP-APP", appId))
        val request = ServerHostRequest<List<DomainWhiteEntity>>(
            ServerApi.Path.whiteList(),
            true,
            headerMap
        )

        // Only responses whose isSuccess is true pass the checker.
        request.setChecker { it?.isSuccess == true }
        // Each parsed response is reported as a success or failure with an empty ip. For example,
        // body "a.com,,b.com" gives entities for "a.com" and "b.com", and a null body gives null.
        request.parser { dnsIp ->
            if (dnsIp?.isSuccess == true) {
                reportSuccess(request.path(), "", dnsIp.message)
            } else {
                reportFailure(request.path(), "", dnsIp?.message)
            }
            // 解析以逗号分隔的域名列表
            dnsIp?.body?.split(",")?.filter { it.isNotBlank() }?.map {
                DomainWhiteEntity(it)
            }
        }
    }

    /**
     * 是否强制使用本地DNS解析
     *
     * @param host 域名
     */
    fun isForceLocalDns(host: String): Boolean {
        // Reads a per-host flag under "gslb_force_local_dns_" plus the host. It is false when the
        // key was never written.
        return deviceResource.spConfig.getBoolean(
            "gslb_force_local_dns_" + host,
            false
        )
    }

    private fun reportFailure(url: String, ip: String, msg: String?) {
        statHelper?.reportHttpDns(
            false, url, ip, dnsEnv.region,
            deviceResource.deviceInfo.networkInfo(), dnsConfig.aug, msg
        )
    }

    private fun reportSuccess(url: String, ip: String, msg: String?) {
        statHelper?.reportHttpDns(
            true, url, ip, dnsEnv.region,
            deviceResource.deviceInfo.networkInfo(), dnsConfig.aug, msg
        )
    }

    /**
     * 刷新本地域名白名单缓存
     */
    fun refreshWhiteList() {
        // 本地缓存不存在/缓存过期都去更新
        if (localCache.get().isEmpty() || isListExpired()
        ) {
            // The refresh runs either when the cached list is empty or when isListExpired reports
            // the pull time is stale.
            listSource.refresh()
        }
    }

    /**
     * 仅在本地无白名单且从未拉取过时写入内置白名单
     */
    fun setInnerWhiteList(whiteList: List<String>?) {
        if (whiteList != null) {
            val dnList = databaseHelper.queryWhiteList()
            val pullTime: Long =
                deviceResource.spConfig.getLong("dn_list_pull_time", 0)

            // The built-in list is seeded only when the database is empty and no pull was ever
            // saved. It sets no pull time, so the list still counts as expired.
            if (dnList.isEmpty() && pullTime == 0L) {
                logger.debug(TAG, "setInnerWhiteList:$whiteList")
                databaseHelper.updateWhiteList(whiteList.map {
                    DomainWhiteEntity(it)
                })
            }
        }
    }

    /**
     * 检测指定域名是否在白名单内
     *
     * @param host 域名
     * @return 域名在白名单返回 true，否则返回 false
     */
    fun isHostInWhiteList(host: String): Boolean {
        // 时间为0说明从未请求过白名单
        var pullTime: Long = deviceResource.spConfig
            .getLong("dn_list_pull_time", 0)
        // There are three outcomes. A listed host returns true, and also triggers a request if no
        // pull was ever saved, for example after seeding from the built-in list. An unlisted host
        // returns false with no request only when a pull was saved and the list is non-empty.
        // Every other case returns false and requests the list.
        val localList = localCache.get().map { it.host }
        return if (localList.contains(host)) {
            logger.debug(TAG, "host:$host hit cache ,last update time is $pullTime")
            if (pullTime == 0L) {
                listSource.request()
            }
            true
        } else if (pullTime != 0L && localList.isNotEmpty()) {
            logger.debug(TAG, "host:$host cache not hit ,last update time is $pullTime")
            false
        } else {
            logger.debug(
                TAG, "host:$host not hit cache，local size is ${localList.size}," +
                        "last update time is $pullTime and will send request "
            )
            listSource.request()
            false
        }
    }

    /**
     * 判断域名白名单缓存是否过期，过期返回true，否则返回false
     *
     * @return 域名白名单缓存是否过期
     */
    @Synchronized
    fun isListExpired(): Boolean {
        // A pull time of 0 means the list was never fetched, so it always counts as expired.
        val pullTime: Long = deviceResource.spConfig
            .getLong("dn_list_pull_time", 0)
        // 有效期七天
        val isExpired: Boolean = TimeUtil.currentTime() - pullTime >= DateUtils.WEEK_IN_MILLIS
        // A pull saved 6 days ago gives 518,400,000 ms, which is under WEEK_IN_MILLIS
        // (604,800,000), so the list is not expired. At exactly 7 days the >= makes it expired.
        return isExpired
    }

    /**
     * 添加到白名单
     */
    fun addWhiteHost(host: String) {
        // The host goes to both the database and the in-memory entry. Neither step checks for
        // duplicates, and the pull time is left untouched.
        databaseHelper.insertWhiteList(
            listOf(DomainWhiteEntity(host))
        )
        whiteListCache.memory().apply {
            val list = get(WHITE_LIST_CACHE_KEY).toMutableList()
            list.add(DomainWhiteEntity(host))
            put(WHITE_LIST_CACHE_KEY, list)
        }
    }

    /**
     * 重试白名单的网络请求
     *
     * @return 重试成功返回true，反之返回false
     */
    fun resendWhiteListRequest(): Boolean {
        // Returns false straight away, without a request, while another white-list request holds
        // the flag.
        if (!requestInProgress.compareAndSet(false, true)) {
            return false
        }

        logger.debug(TAG, "resend white list request.")
        val dn = serverHostFetcher?.execute(netRequest)
        // complete is true only for a non-empty result. An empty list gives false and a null
        // result gives null, and both make the method return false.
        val complete = if (dn != null) {
            logger.debug(
                TAG,
                "refresh white list from net ,size is ${dn.size},update time ${TimeUtil.currentTimeText()}"
            )
            if (dn.isNotEmpty()) {
                // 写入本地DB
                databaseHelper.updateWhiteList(dn)
                savePullTime()
                // 更新内存数据缓存
                whiteListCache.memory().put(WHITE_LIST_CACHE_KEY, dn)
                // Listeners are told about every host in the new list, not only the ones that
                // changed.
                DnsListenerRegistry.onHostsUpdated(dn.map { it.host })
                // 白名单刷新后，清空该域名缓存中当前优选IP
                dn.forEach {
                    // The key must match buildCacheKey's format for the current dnsId. Otherwise
                    // the lookup misses and latelyIp is not cleared.
                    val cacheKey = buildCacheKey(it.host, deviceResource.deviceInfo.dnsId())
                    DnsListManager.getInstance(deviceResource.ioExecutor)
                        .memory()
                        .get(cacheKey).forEach { addressInfo ->
                            addressInfo.latelyIp = null
                        }
                }
                true
            } else {
                false
            }
        } else {
            null
        }
        // The flag is cleared before returning, so a later resend or fetch can run.
        requestInProgress.set(false)
        return complete == true
    }

    /**
     * 构造缓存key
     */
    fun buildCacheKey(host: String, dnsId: String?): String {
        val slotIdConfig = dnsConfig.aug
        // A blank aug becomes "-1". For example, host "a.com", dnsId "x" and blank aug give
        // "a.comx-1", and a null dnsId gives "a.comnull-1".
        val slotId = if (slotIdConfig.isBlank()) "-1" else slotIdConfig
        return "${host}${dnsId}$slotId"
    }

    /**
     * 保存域名白名单上一次拉取的时间
     */
    @Synchronized
    private fun savePullTime() {
        // This is synchronized on the same monitor as isListExpired, so an expiry check does not
        // interleave with the write.
        deviceResource.spConfig.edit()
            .putLong("dn_list_pull_time", TimeUtil.currentTime())
            .apply()
    }

    companion object {
        private const val TAG =
            "WhiteDnsLogic"
        private const val WHITE_LIST_CACHE_KEY =
            "white_domain_cache_key"

        @Volatile
        private var sharedCache: CacheStore<DomainWhiteEntity>? = null

        fun getInstance(executor: ExecutorService): CacheStore<DomainWhiteEntity> {
            // This is double-checked locking on the @Volatile field, so only the first call
            // creates the store. Later executors are ignored.
            if (sharedCache == null) {
                synchronized(DomainWhiteLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheStore.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }

}
