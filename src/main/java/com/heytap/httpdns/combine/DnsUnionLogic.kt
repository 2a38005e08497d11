/*
 * Resolves host names to IP lists by combining in-memory and database caches with a server request
 * that returns a domain unit set followed by IP records. lookupIpList is the entry point: it reads
 * the cached unit set, builds a candidate list through buildIpListResult, and on a miss refreshes
 * synchronously, or on expiry refreshes in the background. Refreshes go through refreshHost,
 * refreshAddress, fetchDomainUnitAndIps and requestDomainUnit, and their results are written to
 * both caches by saveDomainUnit and mergeIpList. The unit set and address info are shared through
 * domainUnitManager and dnsListManager, and inProgressHosts keeps a single refresh running per
 * host and carrier key.
 */
package com.heytap.httpdns.combine

import com.heytap.common.Logger
import com.heytap.common.model.DnsType
import com.heytap.common.net.CarrierUtil
import com.heytap.common.util.IpUtil
import com.heytap.common.util.TimeUtil
import com.heytap.common.util.WeightRandomizer
import com.heytap.common.util.WeightedPicker
import com.heytap.common.util.mkString
import com.heytap.httpdns.DnsListenerRegistry
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.httpdns.serverHost.ServerHostResolver
import com.heytap.httpdns.serverHost.ServerApi
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * dns数据处理相关的逻辑，包括各种数据来源的加载和数据查询流程
 */
class DnsUnionLogic(
    private val dnsEnv: EnvVariant,
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    /**
     * 数据库操作
     */
    val databaseHelper: HttpDnsDao,
    private val serverHostRequester: ServerHostResolver?,
    private val statHelper: HttpStatHelper?
) {
    /**
     * Status codes that buildIpListResult returns as the first element of its Triple and that
     * lookupIpList switches on.
     */
    companion object {
        const val TAG = "DnsUnionLogic"

        private const val RESULT_CACHE_HIT = 0
        private const val RESULT_CACHE_MISS = 1
        private const val RESULT_IP_EXPIRED = 2
    }

    /**
     * Holds each host's unit set in memory and, through databaseHelper, in the database.
     */
    private val domainUnitManager = DomainUnitManager(dnsConfig, deviceResource, databaseHelper, statHelper)

    /**
     * Holds AddressInfo entries, whose memory cache is keyed by host plus carrier.
     */
    private val dnsListManager = DnsListManager(dnsConfig, deviceResource, databaseHelper)

    /**
     * 日志组件
     */
    private val logger: Logger by lazy {
        deviceResource.logger
    }

    /**
     * 并发访问时，只会有一个线程去请求更新
     */
    private val inProgressHosts = ConcurrentSkipListSet<String>()

    /**
     * 刷新任务
     */
    private class RefreshRunnable(
        private val actionBefore: () -> Unit,
        private val function: () -> Boolean
    ) : Runnable {
        // actionBefore runs before the refresh so that deferred work, such as persisting a trimmed
        // IP list, lands before the new list is merged. The Boolean from function is discarded.
        override fun run() {
            actionBefore.invoke()
            function.invoke()
        }
    }

    /**
     * 立即刷新host的解析
     * @param host 需要刷新的host
     * @param fromAPI 是否从api调用
     * @param needSwitch 是否立即进行解析
     * @param refreshSet 是否刷新当前网络单元
     */
    fun refreshHost(
        host: String,
        fromAPI: Boolean,
        needSwitch: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        // Uses the cached AddressInfo when there is one, otherwise a new HTTP-type entry for the
        // current carrier.
        return refreshAddress(getOrCreateAddressInfo(host), fromAPI, needSwitch, refreshSet, actionBefore)
    }

    /**
     * A newly created entry is not cached here; it reaches the caches only when mergeIpList or
     * buildIpListResult puts it.
     */
    private fun getOrCreateAddressInfo(host: String): AddressInfo {
        val carrier = deviceResource.deviceInfo.carrier
        return getAddressInfo(host) ?: AddressInfo(host, DnsType.TYPE_HTTP.value, carrier.mkString())
    }

    /**
     * Success means the refresh produced a non-blank unit set and a non-empty IP list. With
     * needSwitch the work runs on the calling thread; otherwise it is queued on ioExecutor and
     * this returns false at once, whatever the later outcome.
     */
    fun refreshAddress(
        addressInfo: AddressInfo,
        fromAPI: Boolean,
        needSwitch: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        val function: () -> Boolean = {
            val result = fetchDomainUnitAndIps(addressInfo, fromAPI, refreshSet)
            result?.run {
                first != null && second.isNotEmpty()
            } ?: false
        }
        return if (needSwitch) {
            actionBefore()
            function()
        } else {
            deviceResource.ioExecutor.execute(RefreshRunnable(actionBefore, function))
            false
        }
    }

    /**
     * 获取单元和iplist 或者 触发更新
     *
     * @param addressInfo 需要更新的地址信息
     * @param fromAPI 是否从api调用
     * @param updateAvailable 作为refreshSet参数传给服务端
     */
    fun fetchDomainUnitAndIps(
        addressInfo: AddressInfo,
        fromAPI: Boolean,
        updateAvailable: Boolean
    ): Pair<String?, List<IpInfo>>? {
        // Only one refresh per host and carrier key runs at a time; a second caller gets null,
        // which refreshAddress reports as false. The key is computed before the request, so
        // mergeIpList stores under it even if the carrier is changed from the response header.
        // The key is released even when the refresh throws.
        val domainKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
        if (!inProgressHosts.add(domainKey)) {
            // 在更新过程中则不查询
            return null
        }
        try {
            // A null from requestDomainUnit passes through unchanged. This happens when there is
            // no requester, the response is empty or the request fails.
            return requestDomainUnit(addressInfo, fromAPI, updateAvailable)
                ?.run { saveDomainUnit(addressInfo, first) to mergeIpList(domainKey, addressInfo, second) }
        } finally {
            inProgressHosts.remove(domainKey)
        }
    }

    /**
     * A blank unit set from the server deletes both the memory entry and the database row, and a
     * non-blank one replaces them. Removal comes first so a stale entry never survives a blank
     * answer. The return value is null for a null or blank set.
     */
    private fun saveDomainUnit(addressInfo: AddressInfo, domainUnitEntityBean: DomainUnitEntity?): String? {
        if (domainUnitEntityBean != null) {
            // put a dn -> dnUnitSet in memory
            val domain = domainUnitManager.cacheKey(addressInfo.host)
            domainUnitManager.cache().memory().also {
                it.remove(domain)
                if (!domainUnitEntityBean.dnUnitSet.isBlank()) {
                    it.put(domain, listOf(domainUnitEntityBean))
                }
            }
            if (domainUnitEntityBean.dnUnitSet.isBlank()) {
                databaseHelper.removeDomainUnit(addressInfo.host, dnsConfig.aug)
            } else {
                databaseHelper.saveDomainUnit(domainUnitEntityBean)
            }
        }
        val dnUnitSet = domainUnitEntityBean?.dnUnitSet?.takeIf { it.isNotBlank() }
        return dnUnitSet
    }

    /**
     * An empty list returns early without touching the caches, so old entries remain.
     */
    private fun mergeIpList(domainKey: String, addressInfo: AddressInfo, ipEntityList: List<IpInfo>): List<IpInfo> {
        if (ipEntityList.isEmpty()) {
            return ipEntityList
        }
        val failedIps = mutableListOf<IpInfo>()
        val memoryCache = dnsListManager.cache().memory()
        // A cached entry that failed recently and also appears in the response is kept with the
        // fresh expire and weight, so its failure record survives the refresh. It is appended
        // alongside the new entry for the same ip, so that ip appears twice.
        memoryCache.get(domainKey).firstOrNull()?.ipList?.forEach {
            if (it.isFailedRecently()) {
                ipEntityList.forEach { ipInfo ->
                    if (ipInfo.ip == it.ip) {
                        it.expire = ipInfo.expire
                        it.weight = ipInfo.weight
                        failedIps.add(it)
                    }
                }
            }
        }
        val mutableEntityList = ipEntityList.toMutableList()
        mutableEntityList.addAll(failedIps)
        addressInfo.ipList.clear()
        addressInfo.ipList.addAll(mutableEntityList)
        // Cleared so buildIpListResult does not return a preferred IP taken from the old list.
        addressInfo.latelyIp = null
        memoryCache.put(domainKey, listOf(addressInfo))
        databaseHelper.saveAddressInfo(addressInfo)

        logger.debug(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
        // Listeners get only the ips from the response, not the carried-over failed entries.
        DnsListenerRegistry.onIpsUpdated(addressInfo.host, ipEntityList.map { it.ip })

        return addressInfo.ipList
    }

    private fun reportFailure(url: String, host: String, response: String?) {
        statHelper?.reportHttpDns(false, url, host, dnsEnv.region, deviceResource.deviceInfo.adg
                , dnsConfig.aug, response)
    }

    private fun reportSuccess(url: String, host: String, response: String?) {
        statHelper?.reportHttpDns(true, url, host, dnsEnv.region, deviceResource.deviceInfo.adg
                , dnsConfig.aug, response)
    }

    /**
     * Returns the unit entity and the parsed IPs, or null when no requester is set or the parser
     * gives null.
     */
    private fun requestDomainUnit(addressInfo: AddressInfo, fromAPI: Boolean, updateAvailable: Boolean):
            Pair<DomainUnitEntity?, List<IpInfo>>? {
        var carrier = deviceResource.deviceInfo.carrier
        if (fromAPI) {
            // The one-second pause runs on whatever thread calls this; the background refresh in
            // lookupIpList passes fromAPI true, so there it blocks an ioExecutor thread.
            Thread.sleep(1000)
        }
        val host = addressInfo.host
        val serverHost = ServerApi.dnUnitSetPath()
        return ServerHostRequest<Pair<DomainUnitEntity?, List<IpInfo>>>(serverHost, true)
            .apply {
                // The request counts as successful only when it has a unit entity and at least one
                // IP.
                resultChecker { it != null && it.first != null && it.second.isNotEmpty() }
            }
            .parser {
                // 从Header里面获取运营商
                val carrierFromHeader = it?.headers?.get("TAP-GSLB-KEY")
                // The header carrier is adopted only when the device carrier is the default one.
                // It then updates both the local carrier used to tag the parsed IPs and
                // addressInfo.carrier.
                if (carrier == CarrierUtil.defaultCarrier()) { // carrier为空才响应server的运营商信息
                    if (!carrierFromHeader.isNullOrEmpty()) {
                        carrier = carrierFromHeader
                        addressInfo.carrier = carrierFromHeader
                    }
                }
                if (it?.isSuccess == true) {
                    reportSuccess(serverHost, host, it.message)
                } else {
                    reportFailure(serverHost, host, it?.message)
                }
                it?.body?.let { response ->
                    val txtRecords = response.lines()
                    val applicableRecords = txtRecords.filter { line -> line.isNotBlank() }
                    if (applicableRecords.isEmpty()) {
                        logger.debug(TAG, "body is empty")
                        return@let null
                    }
                    val domainUnitEntityBean = createDomainUnitEntity(host, txtRecords)
                    // 第一行是单元，其余每行解析为一条IP记录
                    val ipList = txtRecords.drop(1).mapNotNull { parseIpInfo(host, carrier.mkString(), it,
                        domainUnitEntityBean?.dnUnitSet) }
                        .map { ipInfo ->
                            if (!dnsConfig.enableDnUnitSet) {
                                // With unit sets disabled, every IP is tagged with the default
                                // unit set, whatever the server sent.
                                ipInfo.dnUnitSet = DomainUnitManager.mDefaultDnUnitSet()
                            }
                            ipInfo
                        }
                    domainUnitEntityBean to ipList
                } ?: run {
                    logger.warn(TAG, "response is empty")
                    return@parser null
                }
            }
            .apply {
                addParam("dn", host.mkString())
                addParam("region", dnsEnv.region)
                addParam("adg", deviceResource.deviceInfo.adg)
                // The request sends the cached unit set, or the default one when none is cached.
                val dnUnitSet = domainUnitManager.getDnUnitSet(host.mkString())
                if (!dnUnitSet.isNullOrEmpty()) {
                    addParam("set", dnUnitSet)
                } else {
                    addParam("set", DomainUnitManager.mDefaultDnUnitSet())
                }
                addParam("refreshSet", updateAvailable.toString())
                val aug = dnsConfig.aug
                if (aug.isNotEmpty()) {
                    addParam("aug", aug)
                }
            }
            .let {
                // No request is made without a requester, and the result is then null.
                serverHostRequester?.execute(it)
            }
    }

    /**
     * Wraps the first response line as the unit set for this host, tagged with the current aug and
     * adg values.
     */
    private fun createDomainUnitEntity(host: String, txtRecords: List<String>): DomainUnitEntity {
        val dnUnitSet = txtRecords[0]
        logger.info(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet")
        return DomainUnitEntity(dnUnitSet, 0, host, dnsConfig.aug, deviceResource.deviceInfo.adg)
    }

    /**
     *  解析一条TXT记录为IpInfo
     */
    private fun parseIpInfo(host: String, carrier: String, ip: String, dnUnitSet: String?): IpInfo? {
        // Each line is trimmed of characters up to space and split on commas, with trailing empty
        // fields dropped.
        if (ip.isEmpty()) {
            logger.debug(TAG, "parseIpInfo empty line.")
            return null
        }
        val str = ip.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        return when {
            str.isEmpty() -> null
            str.size < 5 -> if (str[0].isEmpty()) {
                null
            } else {
                IpInfo(host, DnsType.TYPE_HTTP.value, 3600, carrier, str[0])
            }
            else -> try {
                // With five or more fields, field 1 is the ttl and field 2 the weight; later
                // fields are not read. A non-numeric value is caught and the line is dropped.
                IpInfo(host, DnsType.TYPE_HTTP.value, str[1].toLong(), carrier, str[0],
                    weight = str[2].toInt(), dnUnitSet = dnUnitSet)
                    .also { logger.debug(TAG, "parseIpInfo--line:$ip, info:$it") }
            } catch (e: Throwable) {
                logger.error(TAG, "parseIpInfo--Exception:", e)
                null
            }
        }
    }

    /**
     * 查询数据库获取ip数据
     * @return Triple<CACHE_HIT, IpList, Action> 是否命中;有ip的port是传入的port;可能的额外操作
     */
    private fun buildIpListResult(dnsIndex: DnsIndex, dnUnitSet: String): Triple<Int, List<IpInfo>, () -> Unit> {
        // The Triple's third element is work the caller runs before an async refresh. It stays a
        // no-op except in the expired case.
        var action: () -> Unit = {}
        val result = arrayListOf<IpInfo>()
        val carrier = deviceResource.deviceInfo.carrier
        val addressInfo = getOrCreateAddressInfo(dnsIndex.host)

        //first try the cache.
        val latelyIp = addressInfo.latelyIp
        // The last used IP is returned alone, but only if it is usable for the requested port,
        // which defaults to 80, and has not expired.
        if (latelyIp != null
            && isUsableCachedIp(latelyIp, dnsIndex.port ?: 80, dnUnitSet, carrier)) {
            result.add(latelyIp)
            if (!latelyIp.isExpire()) {
                if (result.size > 0) {
                    logger.debug(TAG, "late Ip cache hit :$result")
                    return Triple(RESULT_CACHE_HIT, result, action)
                }
            }
        }

        // Drops an expired latelyIp so it does not lead the list built below.
        result.clear()

        //check the same ips with different port
        val copyIpInfo = mutableListOf<IpInfo>()
        addressInfo.ipList.forEach { originIp ->
            if (!isUsableCachedIp(originIp, 0, dnUnitSet, carrier)) {
                return@forEach
            }
            val result = IpInfo(originIp.host, originIp.dnsType, originIp.ttl,
                originIp.carrier, originIp.ip, dnsIndex.port ?: 80,
                originIp.weight, originIp.dnUnitSet, originIp.failCount,
                originIp.failTime,originIp.failMsg,originIp.expire,
                originIp.inetAddress,originIp.inetAddressList)
            copyIpInfo.add(result)

            // The copy is dropped if the list already holds this ip with the requested port, unit
            // set and carrier.
            addressInfo.ipList.forEach {
                if (!matchesIpEntry(it, originIp.ip, dnsIndex.port ?: 80, dnUnitSet, carrier)) {
                    return@forEach
                }
                //if the port is also same, don't append
                copyIpInfo.remove(result)
            }
        }
        //append the same ip list with different port to local db
        if (copyIpInfo.size != 0) {
            addressInfo.ipList.addAll(copyIpInfo)
            databaseHelper.saveAddressInfo(addressInfo)
            val domainKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
            dnsListManager.cache().memory().put(domainKey, listOf(addressInfo))

        }

        //try to find the default first item.
        var pickIpInfo: IpInfo? = null
        // A weighted pick is made among unexpired matches; when every match has expired, the pick
        // comes from the expired ones instead.
        val matchedIpList = addressInfo.ipList.filter { ip ->
            isUsableCachedIp(ip, dnsIndex.port ?: 80, dnUnitSet, carrier)
        }
        val validIpList = matchedIpList.filter { !it.isExpire() }
        if (validIpList.isNotEmpty()) {
            pickIpInfo = WeightedPicker.pick(validIpList) ?: validIpList.first()
        } else {
            if (matchedIpList.isNotEmpty()) {
                pickIpInfo = WeightedPicker.pick(matchedIpList) ?: matchedIpList.first()
            }
        }
        /**
         * prepare the data
         *   1. First is priority ip
         *   2. the rest are common ip
         */
        if (pickIpInfo != null) {
            // The picked IP leads, and the other matches follow in stored order.
            result.add(pickIpInfo)
            matchedIpList.forEach {
                if (pickIpInfo != it) {
                    result.add(it)
                }
            }
        }

        // When every match has expired, all entries whose expire has passed are removed from the
        // memory entry. The database save is deferred to action, yet the returned list still holds
        // the expired IPs.
        val subResult = if (result.isNotEmpty() && validIpList.isEmpty()) { // 都过期
            RESULT_IP_EXPIRED.also {
                logger.debug(TAG, "all match ip expire:$matchedIpList")
            }.also {
                val toRemove = addressInfo.ipList.filter { ip ->
                        ip.expire < TimeUtil.currentTime() }
                addressInfo.ipList.removeAll(toRemove)
                val domainKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
                dnsListManager.cache().memory().put(domainKey, listOf(addressInfo))
                action = { databaseHelper.saveAddressInfo(addressInfo) }
            }
        } else {
            RESULT_CACHE_HIT
        }

        return if (result.isNotEmpty()) {
            logger.debug(TAG, "ip list cache hit :ip info $result")
            // Entries without resolved addresses are removed here, so a non-empty result can still
            // come back as an empty list.
            val resolvedList = filterAndResolveIps(result)
            if (resolvedList.isEmpty()) {
                logger.debug(TAG, "cname list can not be explained")
            }
            Triple(subResult, resolvedList, action)
        } else {
            // 无数据则强制刷新，同步返回结果
            logger.debug(TAG, "ip list cache not hit")
            // An empty list is reported as a miss, which makes lookupIpList refresh synchronously.
            Triple(RESULT_CACHE_MISS, emptyList(), action)
        }
    }

    /**
     * IP literals first, then the remaining entries in randomized order; only entries with resolved addresses are kept.
     */
    private fun filterAndResolveIps(result: List<IpInfo>): List<IpInfo> {
        if (result.isEmpty()) {
            return result
        }
        val originIpList = result.filter { IpUtil.isIpAddress(it.ip) }.toMutableList()
        val cnameIpList = result.filter { !IpUtil.isIpAddress(it.ip) }.toMutableList()
        val randomIpList = WeightRandomizer.randomize(cnameIpList)
        originIpList.addAll(randomIpList)
        resolveInetAddresses(originIpList)
        return originIpList.filter {
            !it.inetAddressList.isNullOrEmpty()
        }
    }

    /**
     * Stops at the first entry that returns true, which only a resolved host name does.
     */
    private fun resolveInetAddresses(ipList: List<IpInfo>?) {
        ipList?.run {
            for (ipInfo in ipList) {
                val successful = resolveInetAddress(ipInfo)
                if (successful) {
                    break
                }
            }
        }
    }

    /**
     * IPv4 literals are converted without a lookup and keep the host name; IPv6 literals go
     * through getByName on the literal. For both, existing addresses are not overwritten and the
     * result is false. Other strings go through a DNS lookup that replaces both fields and gives
     * true on success. An UnknownHostException gives false.
     */
    private fun resolveInetAddress(ipInfo: IpInfo): Boolean {
        try {
            when {
                IpUtil.isIpv4(ipInfo.ip) -> {
                    val binaryAddress: InetAddress =
                        InetAddress.getByAddress(ipInfo.host, IpUtil.toAddressBytes(ipInfo.ip))
                    if (ipInfo.inetAddress == null) {
                        ipInfo.inetAddress = binaryAddress
                    }
                    if (ipInfo.inetAddressList == null) {
                        ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(binaryAddress))
                    }
                }
                IpUtil.isIpv6(ipInfo.ip) -> {
                    val directAddress = InetAddress.getByName(ipInfo.ip)
                    if (ipInfo.inetAddress == null) {
                        ipInfo.inetAddress = directAddress
                    }
                    if (ipInfo.inetAddressList == null) {
                        ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(directAddress))
                    }
                }
                else -> {
                    val addresses = InetAddress.getAllByName(ipInfo.ip)
                    val result = addresses.takeIf {
                        it != null
                    }?.toList()
                    if (result.isNullOrEmpty()) {
                        return false
                    }
                    ipInfo.inetAddress = result.first()
                    ipInfo.inetAddressList = CopyOnWriteArrayList(result)
                    return true
                }
            }
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
        return false
    }

    /**
     * 获取IP
     */
    fun lookupIpList(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
        val cacheDnUnitSet = getDnUnitSet(dnsIndex.host)
        return if (cacheDnUnitSet != null) {
            logger.info(TAG, "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache")
            val (resultCode, result, action) = buildIpListResult(dnsIndex, cacheDnUnitSet)
            val ipList = when (resultCode) {
                // After a synchronous refresh the list is rebuilt. The rebuild's status code is
                // ignored, so a failed refresh yields whatever the cache still holds, possibly
                // nothing.
                RESULT_CACHE_MISS -> {
                    logger.debug(TAG, "ip list refresh now")
                    //如果没有IP，需要同步请求服务器，请求IP列表
                    refreshHost(dnsIndex.host, false, true, true)
                    //请求完成后，重新获取一次单元和IP列表
                    buildIpListResult(dnsIndex, cacheDnUnitSet).second
                }
                // The expired IPs are returned at once, while the refresh runs on ioExecutor after
                // action persists the trimmed list.
                RESULT_IP_EXPIRED -> {
                    logger.debug(TAG, "ip list async refresh")
                    //如果IP过期了，需要异步请求更新
                    refreshHost(dnsIndex.host, true, false, false, action)
                    result
                }
                else -> {
                    result
                }
            }
            cacheDnUnitSet to ipList
        } else {
            //如果没有单元，需要同步请求服务器，请求单元和IP列表
            refreshHost(dnsIndex.host, false, true, true)
            logger.info(TAG, "pull dns unit and ip list sync")
            //请求完成后，重新获取一次单元和IP列表
            val currentDnUnitSet = getDnUnitSet(dnsIndex.host) ?: ""
            val (_, ipList) = buildIpListResult(dnsIndex, currentDnUnitSet)
            currentDnUnitSet to ipList
        }
    }

    /**
     * An IP is rejected if it failed within the last 1800000 ms (30 minutes), or if its port or
     * carrier (case-insensitive) differ. An empty requested unit set or a blank entry unit set
     * matches; otherwise the unit sets must be equal, ignoring case.
     */
    private fun isUsableCachedIp(
        ipInfo: IpInfo,
        port: Int,
        dnUnitSet: String?,
        carrier: String?
    ): Boolean {
        if (ipInfo.isFailedRecently(1800000L)) {
            return false
        }
        if (port != ipInfo.port) {
            return false
        }
        if (!ipInfo.carrier.equals(carrier.mkString(), true)) {
            return false
        }
        if (dnUnitSet.isNullOrEmpty()) {
            return true
        }
        if (ipInfo.dnUnitSet.isNullOrBlank()) {
            return true
        }
        return ipInfo.dnUnitSet.mkString().equals(dnUnitSet, true)
    }

    /**
     * Applies the same port, carrier and unit-set rules as isUsableCachedIp, plus exact ip
     * equality, but does not check recent failures.
     */
    private fun matchesIpEntry(
        candidate: IpInfo,
        ip: String,
        port: Int,
        dnUnitSet: String?,
        carrier: String?
    ): Boolean {
        if (ip != candidate.ip) {
            return false
        }
        if (port != candidate.port) {
            return false
        }
        if (!candidate.carrier.equals(carrier.mkString(), true)) {
            return false
        }
        if (dnUnitSet.isNullOrEmpty()) {
            return true
        }
        if (candidate.dnUnitSet.isNullOrBlank()) {
            return true
        }
        return candidate.dnUnitSet.mkString().equals(dnUnitSet, true)
    }

    fun getDnUnitSet(host: String): String? {
        return  domainUnitManager.getDnUnitSet(host)
    }

    fun updateDomainUnit(
        host: String,
        dnUnitSet: String,
        ttl: Long,
        type: String,
        saveStrictly: Boolean
    ): Boolean {
        return domainUnitManager.saveDnUnitSet(host, dnUnitSet, ttl, type, saveStrictly)
    }

    fun getAddressInfo(host: String): AddressInfo? {
        return dnsListManager.getAddressInfo(host)
    }
}
