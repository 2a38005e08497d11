/*
 * Resolves host names through per-host caches, gated by an environment flag and a process-wide
 * switch, and reports lookup results to callbacks. The companion object keeps one shared instance
 * built by create, plus a region, the global switch and a global listener. Its lookup and
 * reportResult go through that instance, returning null or doing nothing until create has
 * succeeded. A lookup skips empty hosts and IP literals, takes or creates the HostCache for the
 * host in a concurrent map, asks it for addresses, and removes it once it is no longer in use.
 * Each returned IpInfo then gets InetAddress objects built from its ip string, and results are
 * reported on the device I/O executor.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import android.net.Uri
import com.heytap.common.Logger
import com.heytap.common.utils.Defaults
import com.heytap.common.util.IpUtil
import com.heytap.httpdns.AllnetResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvType
import com.heytap.httpdns.device.EnvVariant
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * Holds its own map of host caches, and passes the config's appId and appSecret to every cache
 * lookup.
 */
class AllnetHttpDnsLogic(
    private val envVariant: EnvVariant,
    private val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetConfig
) {

    /**
     * These three lazy values wait to read deviceResource until first use, but the logger is read
     * during construction because the init block logs.
     */
    private val contextLazy: Lazy<Context> = lazy {
        deviceResource.context.applicationContext
    }
    private val loggerLazy: Lazy<Logger> = lazy {
        deviceResource.logger
    }
    private val executorLazy: Lazy<ExecutorService> = lazy {
        deviceResource.ioExecutor
    }

    private val context: Context
        get() = contextLazy.value
    private val logger: Logger
        get() = loggerLazy.value
    private val executor: ExecutorService
        get() = executorLazy.value

    /**
     * Keyed by host name; an entry stays only while its HostCache reports being in use after a
     * lookup.
     */
    private val subCaches: ConcurrentHashMap<String, HostCache> = ConcurrentHashMap()
    private val enabled: Boolean

    /**
     * Gives 1 only when this instance is enabled and the global switch is on, and 0 otherwise.
     */
    private val status: Int
        get() = if (!enabled) 0 else if (globalEnabled) 1 else 0

    init {
        // An empty appId or appSecret makes the constructor throw IllegalArgumentException, which
        // create passes on to its caller.
        require(allnetDnsConfig.appId.isNotEmpty()) { "appId cannot be null" }
        require(allnetDnsConfig.appSecret.isNotEmpty()) { "appSecret cannot be null" }
        // Only the appId is logged; the secret is masked.
        logger.debug(TAG, "init. appId:${allnetDnsConfig.appId}, appSecret:***")
        enabled = envVariant.isEnabled
    }


    private fun lookupHost(host: String, url: String, isSdk: Boolean): List<IpInfo>? {
        if (!enabled) {
            return null
        }

        if (host.isEmpty()) {
            logger.verbose(TAG, "ignore empty host. url:$url")
            return null
        }

        if (!globalEnabled) {
            logger.debug(TAG, "allnet global disabled. ignore host:$host")
            return null
        }

        if (IpUtil.isIpAddress(host)) {
            logger.verbose(TAG, "ignore ip. host($host)")
            return null
        }


        val ipInfos = lookupSubCache(host, url, isSdk)
        if (ipInfos != null) {
            for (ipInfo in ipInfos) {
                resolveInetAddress(ipInfo)
            }
        }

        if (Defaults.orDefault(ipInfos?.size) > 0) {
            logger.info(TAG, "lookup ext dns $ipInfos")
        }
        return ipInfos
    }


    private fun lookupSubCache(host: String, url: String, isSdk: Boolean): List<IpInfo>? {
        if (!globalEnabled) {
            return null
        }
        val hostCache: HostCache
        // get followed by putIfAbsent lets two threads race to create a cache without a lock; the
        // loser's new cache is discarded.
        val existing = subCaches[host]
        if (existing != null) {
            hostCache = existing
            logger.debug(TAG, "get exist sub($host)")
        } else {
            // Another thread may have put one since; that one is used.
            val created = HostCache(host, envVariant, deviceResource, httpDnsDao)
            hostCache = subCaches.putIfAbsent(host, created) ?: created
            logger.debug(TAG, "create sub($host)")
        }
        val ipInfos = hostCache.lookup(url, isSdk, allnetDnsConfig.appId, allnetDnsConfig.appSecret)
        // A cache not in use is released after every lookup, so the next lookup for that host
        // builds a fresh one.
        if (!hostCache.isInUse()) {
            hostCache.release()
            // Drops only this cache, not one that replaced it meanwhile.
            subCaches.remove(host, hostCache)
            logger.debug(TAG, "sub ($host) cache release")
        } else {
            logger.debug(TAG, "sub($host) still in the cache")
        }
        return ipInfos
    }

    /**
     * Reports are dropped when the instance is disabled or the host is empty, for example a url
     * that has no host part.
     */
    private fun notifyListener(callback: LookupCallback?, host: String, url: String, httpDnsResult: AllnetResult) {
        if (!enabled) return
        if (host.isEmpty()) return
        dispatchResult(callback, host, url, httpDnsResult)
    }

    // Hands the result to the given callback and to the global listener on the executor.
    private fun dispatchResult(callback: LookupCallback?, host: String, url: String, httpDnsResult: AllnetResult) {
        // Both callbacks run on the I/O executor, away from the caller's thread, with the per-call
        // callback before the global listener in the same task.
        executor.execute {
            callback?.onResult(
                context,
                host,
                url,
                httpDnsResult.success,
                httpDnsResult.message,
                Defaults.orDefault(httpDnsResult.errorCode)
            )
            listener?.onResult(
                context,
                host,
                url,
                httpDnsResult.success,
                httpDnsResult.message,
                Defaults.orDefault(httpDnsResult.errorCode)
            )
        }
    }

    private fun resolveInetAddress(ipInfo: IpInfo) {
        try {
            val byAddress: InetAddress
            if (IpUtil.isIpv4(ipInfo.ip)) {
                byAddress = InetAddress.getByAddress(ipInfo.host, IpUtil.toAddressBytes(ipInfo.ip))
                ipInfo.inetAddress = byAddress
                ipInfo.inetAddressList =
                    CopyOnWriteArrayList(listOf(byAddress))
            } else if (IpUtil.isIpv6(ipInfo.ip)) {
                byAddress = InetAddress.getByName(ipInfo.ip)
                ipInfo.inetAddress = (byAddress)
                ipInfo.inetAddressList =
                    CopyOnWriteArrayList(listOf(byAddress))
            }
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail " + ipInfo.ip)
        }

    }

    companion object {
        private const val TAG = "AllnetHttpDnsLogic"

        /**
         * Process-wide state shared by all callers; instance is set once, by the first successful
         * create.
         */
        private var region: String = ""
        private var instance: AllnetHttpDnsLogic? = null
        /**
         * Starts as true; both status and every lookup check it.
         */
        private var globalEnabled: Boolean = true
        private var listener: LookupCallback? = null

        fun setRegion(region: String) {
            this.region = region
        }

        /**
         * Reads the shared instance's status; with no instance yet, the value comes from
         * Defaults.orDefault applied to null.
         */
        val extDnsStatus: Int
            get() = Defaults.orDefault(instance?.status)

        /**
         * Uses double-checked locking on the class object, so only the first call with a non-null
         * context builds the instance. Later calls return it and ignore their region, appId and
         * appSecret.
         */
        fun create(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService,
            deviceResource: DeviceResource
        ): AllnetHttpDnsLogic? {
            if (context == null) {
                return null
            }
            if (instance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (instance == null) {
                        val envVariant: EnvVariant
                        setRegion(region)
                        val envType = EnvType.RELEASE
                        // Uppercased in the root locale, e.g. "cn" becomes "CN" on every device.
                        val regionStr = region.uppercase(Locale.ROOT)
                        envVariant = EnvVariant(envType, regionStr)

                        val httpDnsDao = HttpDnsDao.create(context)
                        context.getSharedPreferences("allnetHttpDnsInstance", Context.MODE_PRIVATE)

                        val allnetDnsConfig = AllnetConfig(true , region, appId, appSecret)

                        instance =
                            AllnetHttpDnsLogic(envVariant, httpDnsDao, deviceResource, allnetDnsConfig)
                    }
                }
            }

            return instance
        }


        /** True when the host's callback says [host] must be resolved by local DNS. */
        fun lookupWith(context: Context, host: String, port: Int, url: String): Boolean =
            listener?.lookupWith(context, host, port, url) == true

        /**
         * Returns null until create has produced an instance.
         */
        fun lookup(host: String, url: String,sdk: Boolean): List<IpInfo>? {
            return instance?.lookupHost(host, url, sdk)
        }

        /**
         * Asynchronously reports the query result to the callback and the global listener.
         *
         * @param listener callback for this result
         * @param url      url
         * @param ip       ip
         * @param result   query result
         */
        fun reportResult(listener: LookupCallback?, url: String, ip: String, result: AllnetResult) {
            val logic = instance
            // Takes the host from the url; a url with no host gives an empty string, which
            // notifyListener drops.
            logic?.notifyListener(listener, Uri.parse(url).host.orEmpty(), url, result)
        }


        fun  reportToListener(
            context: Context?,
            host: String?,
            ipInfo: Int?,
            ip: String?
        ): Boolean {
            // Returns false when no listener is set or when the listener's answer is not true.
            return listener?.report(context, host, ipInfo, ip) == true
        }
    }

}
