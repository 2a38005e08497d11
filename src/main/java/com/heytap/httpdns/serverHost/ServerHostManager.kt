/*
 * Resolves a host to a list of server host entries, serving them from an in-memory cache backed by
 * the database and refreshing them from a remote host server in the background. getServerHosts
 * filters the cached entries by host and gslb key and registers their names with HostSet. It
 * returns fresh entries directly, or returns stale ones while scheduling a refresh. The refresh
 * runs on the device's IO executor, where fetchOnce allows one fetch per host at a time and
 * fetchServerHosts sends the request and parses each response line through parseHostLine. The
 * results go to the cache, the database and a per-host expiry time in shared preferences, which
 * refreshIfExpired checks before starting another fetch.
 */
package com.heytap.httpdns.serverHost

import android.text.TextUtils
import com.heytap.common.Logger
import com.heytap.common.ObjectCache
import com.heytap.common.constant.KeyConstants
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.model.FilterResult
import com.heytap.common.utils.Defaults
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.device.HostSet
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.text.Regex

/**
 * envariant supplies the region and build type, dnsConfig the app id, and deviceResource the
 * logger, preferences, device info, gslb key and IO executor; a null statHelper turns reporting
 * off.
 */
internal class ServerHostManager(
    private val envariant: EnvVariant,
    private val dnsConfig: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {

    //正在请求的域名
    private val pendingQueryHosts = CopyOnWriteArraySet<String>()
    /**
     * Keyed by host; on a miss the loader in getServerHosts reads the stored entries from the
     * database, and fetchServerHosts replaces the entry after a successful fetch.
     */
    val hostInfoCache: ObjectCache<ServerHostInfo> by lazy { ObjectCache.create() }

    private val logger: Logger by lazy { deviceResource.logger }
    private val prefs by lazy { deviceResource.spConfig }
    private val netConfig by lazy { deviceResource.deviceInfo }

    /**
     * Compares the per-host expiry written by fetchServerHosts with the current time; a missing
     * key reads as 0, so a host never fetched before is always refreshed. The gslb key is read on
     * the calling thread and handed to the background task.
     */
    private fun refreshIfExpired(host: String) {
        val hostExpireAt = prefs.getLong("server_host.expired_at$host", 0)
        if (hostExpireAt < TimeUtil.currentTime()) {
            val gslbKey = netConfig.gslbKey
            deviceResource.ioExecutor.execute {
                fetchOnce(host, gslbKey)
            }
        }
    }

    /**
     * Returns null for a null or empty host, when no matching entry remains, or when any returned
     * entry's host is "-". Fresh entries are returned without a network call; if only expired ones
     * match, a background refresh starts and the expired list is still returned.
     */
    fun getServerHosts(host: String?): List<ServerHostInfo>? {
        if (host.isNullOrEmpty()) {
            return null
        }
        //优先读取缓存
        val info = filterHostInfos(
            host,
            Defaults.orDefault(netConfig.gslbKey),
            hostInfoCache.loader {
                databaseHelper.queryServerHosts(host) ?: emptyList()
            }.key(host).get().toMutableList()
        )
        if (!info.list.isNullOrEmpty()) {
            info.list?.map { it.host }?.filterNotNull()?.toList()?.let {
                HostSet.addAll(it)
            }
            info.list?.filter { it.scheme != "https" }?.map { it.presetHost.replace("http://", "") }?.let {
                HostSet.addAll(it)
            }
        }
        logger.debug("DnsServerHost.Manager", "get ip list $host from cache:${info.list},$info")
        //若缓存中有可用数据，则直接返回
        if (!info.isExpired && !info.list.isNullOrEmpty()) {
            info.list?.forEach {
                //主机为 "-" 时视为不可用
                if (it.host == "-") {
                    return null
                }
            }
            return info.list
        }

        // Reached when the list is expired or empty; the fetch runs asynchronously and does not
        // change what this call returns.
        refreshIfExpired(host)

        if (info.list == null) {
            return null
        }

        info.list?.let {
            if (it.isEmpty()) {
                return null
            }
        }


        if(info.isExpired) {
            info.list?.forEach {
                if (it.host == "-") {
                    return null
                }
            }
        }
        return info.list
    }

    /**
     * Sorts entries matching host and gslb key into three groups: invalid ones are removed from
     * the passed list, and expired and valid ones are kept apart. Valid entries win, and the
     * expired group is returned with isExpired set only when there are no valid ones. For example,
     * matching [invalid, expired E, valid V] gives [V] with isExpired false, while [E] alone gives
     * [E] with isExpired true.
     */
    private fun filterHostInfos(host: String?, gslbKeyInvalidAt: String?, value: MutableList<ServerHostInfo>?
    ): FilterResult<ServerHostInfo> {
        val hostInfo = FilterResult<ServerHostInfo>()
        if (value.isNullOrEmpty()) {
            return hostInfo
        }
        val validHostList = mutableListOf<ServerHostInfo>()
        val expiredHostList = mutableListOf<ServerHostInfo>()
        val deleteDomainList = mutableListOf<ServerHostInfo>()

        value?.forEach {
            if (!it.isMatched(host, gslbKeyInvalidAt)) {
                return@forEach
            }
            when {
                !it.isValid() -> deleteDomainList.add(it) //无效条目，清除
                it.isExpired() -> expiredHostList.add(it)
                else -> validHostList.add(it)
            }
        }
        deleteDomainList.forEach {
            value?.remove(it)
        }
        if (validHostList.isNotEmpty()) {
            hostInfo.list = validHostList
            hostInfo.isExpired = false
        } else {
            hostInfo.list = expiredHostList
            hostInfo.isExpired = true
        }
        return hostInfo
    }

    /**
     * Sends a failed lookup to the stats helper with region, carrier and app id; reportSuccess
     * does the same with the success flag set.
     */
    private fun reportFailure(host: String, extra: String, gslb: String) {
        statHelper?.reportHttpDns(
            false,
            host,
            extra,
            envariant.region,
            deviceResource.deviceInfo.carrierName,
            dnsConfig.appId,
            gslb
        )
    }

    private fun reportSuccess(host: String, extra: String, gslb: String) {
        statHelper?.reportHttpDns(
            true,
            host,
            extra,
            envariant.region,
            deviceResource.deviceInfo.carrierName,
            dnsConfig.appId,
            gslb
        )
    }

    companion object {
        /**
         * Milliseconds, passed as all three timeout arguments of the host-server request.
         */
        private const val TIMEOUT_MS = 3000
    }

    private fun fetchOnce(host: String, gslbKeyInvalidAt: String?){
        // A fetch already in flight for this host makes this call return at once; the mark is
        // cleared when the fetch returns or throws.
        if(!pendingQueryHosts.add(host)){
            return
        }
        try {
            fetchServerHosts(host, gslbKeyInvalidAt)
        } finally {
            pendingQueryHosts.remove(host)
        }

    }

    /**
     * Builds the request from the current region and, on a successful non-empty body, stores the
     * parsed entries. Returns them, or null when the request fails, the body is empty or no line
     * yields a valid entry; fetchOnce ignores the result.
     */
    private fun fetchServerHosts(
        host: String,
        gslbKeyInvalidAt: String?
    ): List<ServerHostInfo>? {
        var decryptedGslbKeyInvalidAt = gslbKeyInvalidAt
        val url = StringBuilder()
            .append(ServerHostConstants.hostUrl(envariant))
            .append(ServerHostConstants.Api.path())
            .append("?region=")
            .append(envariant.region).toString()
        val builder = HttpRequest.Builder().url(url)
            .setTimeout(TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS)
            .addHeader("Connection", "Close")
            .addHeader(ServerHostConstants.Header.name(), ServerHostConstants.Header.value())
            .addHeader("Package-Name", HeyCenter.getService(IApkInfo::class.java)!!.packageName)
        val headerGslbKey = deviceResource.getTapGslbKey()
        builder.addHeader("TAP-GSLB-KEY", headerGslbKey)
        // forceHttps is sent when host begins with https:, in any letter case.
        if (host.startsWith("https:", true)) {
            builder.addHeader("forceHttps", "1")
        }
        logger.debug("DnsServerHost.Manager", "request host server. url:$url ,header:${builder.headers()}")
        var debugPort: Int? = null
        val result = try {
            val request = builder.build().sendRequest()

            val responseGslbKey = request.headers()["TAP-GSLB-KEY"]
            // The response's gslb key replaces the one stored with the new entries only when the
            // caller's key was the default key or equals the key this request sent; the response
            // key is saved to the device either way.
            if (!TextUtils.isEmpty(responseGslbKey) &&
                (decryptedGslbKeyInvalidAt == KeyConstants.defaultKey() || headerGslbKey == decryptedGslbKeyInvalidAt)) {
                decryptedGslbKeyInvalidAt = responseGslbKey
            }
            deviceResource.saveTapGslbKey(responseGslbKey)
            // A numeric httpdns_debug_port header is remembered and, outside release builds,
            // overrides the port of each parsed entry.
            request.headers()["httpdns_debug_port"]?.toIntOrNull()?.let {
                debugPort = it
            }
            ServerHostResponse.parse("DnsServerHost.Manager", url, request, true, envariant, logger)
        } catch (e: Exception) {
            logger.error("DnsServerHost.Client", "request server ip failed", e)
            ServerHostResponse(null, false, null, e.toString())
        }

        if (result.isSuccess) {
            reportSuccess(ServerHostConstants.Api.path(), "", Defaults.orDefault(result.message))
            if (!result.body.isNullOrEmpty()) {
                //先将过期时间设为5分钟后
                val now = TimeUtil.currentTime()
                // Writing a 5-minute expiry first means that if no line parses, refreshIfExpired
                // waits 300000 ms before fetching again.
                prefs.edit().putLong("server_host.expired_at$host", now + 300000).apply()
                val hostList = mutableListOf<ServerHostInfo>()
                var minExpiredAt = Long.MAX_VALUE
                // Lines split on LF or CRLF; each valid entry is kept and the earliest expiredAt
                // among them is tracked.
                for (line in result.body.split(Regex("\\r?\\n"))) {
                    parseHostLine(host, Defaults.orDefault(decryptedGslbKeyInvalidAt), line)?.let {
                        if (it.isValid()) {
                            if (!envariant.isRelease && debugPort != null) {
                                it.port = Defaults.orDefault(debugPort)
                            }
                            hostList.add(it)
                            if (minExpiredAt > it.expiredAt) {
                                minExpiredAt = Defaults.orDefault(it.expiredAt)
                            }
                        }
                    }
                }
                if (hostList.isNotEmpty()) {
                    hostInfoCache.editor().put(host, hostList)
                    databaseHelper.updateServerHosts(host, decryptedGslbKeyInvalidAt, hostList)
                    //取已存储条目中最早的过期时间
                    databaseHelper.queryAllServerHosts()?.forEach {
                        if (it.expiredAt < minExpiredAt) {
                            minExpiredAt = it.expiredAt
                        }
                    }
                    // The stored expiry becomes the earliest expiredAt across the new entries and
                    // all stored entries. With now = 1,000,000, a new entry with ttl 60 expires at
                    // 1,060,000; if a stored entry expires at 1,030,000, then 1,030,000 is
                    // written.
                    if (minExpiredAt != Long.MAX_VALUE) {
                        prefs.edit().putLong("server_host.expired_at$host", minExpiredAt).apply()
                    }
                    return hostList
                }
            } else {
                logger.info(
                    "DnsServerHost.Manager",
                    "updateServerHostThread success but body empty. msg:${Defaults.orDefault(result.message)}"
                )
            }
        } else {
            reportFailure(ServerHostConstants.Api.path(), "", Defaults.orDefault(result.message))
            logger.warn("DnsServerHost.Manager", "updateServerHostThread failed. msg:${Defaults.orDefault(result.message)}")
        }
        return null
    }

    /**
     * Parses one line of the form domain,ttl,scheme, with ttl in seconds and scheme 1 meaning
     * https and any other integer meaning http. It returns null for an empty line, for fewer than
     * three fields once trailing empty fields are dropped, for a non-integer or non-positive ttl,
     * and for a non-integer scheme. For example, h.test,120,1 at now = 5,000 gives host h.test,
     * expiredAt 125,000, https, port 443 and weight 1.
     */
    private fun parseHostLine(host: String, gslbKey: String, line: String): ServerHostInfo? {
        //默认格式：domain,ttl,scheme
        if (line.isEmpty()) {
            return null
        }
        val items = line.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (items.size < 3) {
            return null
        }
        val hostInfo = ServerHostInfo(host, gslbKey)
        hostInfo.host = items[0]

        try {
            val expiresIn = items[1].toInt()
            if (expiresIn <= 0) {
                return null
            }
            // Multiplying by 1000L does the arithmetic in Long, so a large ttl in seconds does not
            // overflow Int.
            hostInfo.expiredAt = expiresIn * 1000L + TimeUtil.currentTime()
        } catch (t: Throwable) {
            //Don't care exception
            return null
        }

        try {
            val scheme = items[2].toInt()
            hostInfo.scheme = if (scheme == 1) "https" else "http"
        } catch (t: Throwable) {
            //Don't care exception
            return null
        }
        hostInfo.port = if ("https" == hostInfo.scheme) 443 else 80
        hostInfo.weight = 1
        return hostInfo
    }

    /**
     * Hands the request to the IRequestHandler that HeyCenter provides and returns its response
     * directly; fetchServerHosts calls it on the IO executor.
     */
    fun HttpRequest.sendRequest(): HttpResponse {
        return (HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler).doRequest(this)
    }
}
