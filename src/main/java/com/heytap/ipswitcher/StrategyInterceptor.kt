/*
 * Runs after the rest of the lookup chain. It asks IpSwitcherCenter for the host's strategy name
 * and each address's weight, then rebuilds the response with only the addresses the strategy
 * keeps. The new response carries the chosen IpStrategy and a weight: 100 normally, or 120 when
 * the strategy name is empty or no address remains. Both of those cases are also reported through
 * the optional StatReporter.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger
import com.heytap.common.model.Response2
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.util.WeightRandomizer
import com.heytap.ipswitcher.strategy.IpStrategy
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Lookup interceptor that orders the resolved addresses by weight and filters them by the strategy of the host.
 */
class StrategyInterceptor(

    val ipSwitcherCenter: IpSwitcherCenter,

    private val logger: Logger?) : LookupInterceptor {

    private val tag = "StrategyInterceptor"

    // weight used when the strategy is unknown or no address is left
    private val defaultWeight = 120

    @Throws(UnknownHostException::class)
    override fun intercept(chain: LookupInterceptor.Chain): Response2 {
        val request = chain.request()
        // proceed runs first, so the strategy works on addresses already resolved further down. An
        // UnknownHostException from it is not caught here.
        val response = chain.proceed(request)
        val host = request.getAddress().host
        var weight = 100
        val strategyName = ipSwitcherCenter.resolveStrategy(host)
        // resolveStrategy returns "default" when no provider is set, so an empty name can only
        // come from the provider.
        if (strategyName.isEmpty()) {
            ipSwitcherCenter.statReporter?.reportEvent(
                "strategy_unknown",
                "host" to host,
                "strategy" to strategyName
            )
            weight = defaultWeight
        }
        val ipStrategy = IpStrategy.fromName(strategyName)
        logger?.debug(tag, "the strategy of host $host is $strategyName ${if (weight == defaultWeight)",strategy miss match" else " "}")
        val ipInfoList = response.ipInfoList()
        if (ipInfoList.isNullOrEmpty()) {
            weight = defaultWeight
            logger?.debug(tag, "unavailable host:$host, cannot get any ip address")
        } else {
            logger?.debug(tag, "before random weight: $ipInfoList")
            // Each entry's weight is looked up by its ip through the center, where an empty ip or
            // a missing provider counts as 0.
            WeightRandomizer.randomize(ipInfoList) { ipSwitcherCenter.getWeight(it.ip) }
            logger?.debug(tag, "after random weight: $ipInfoList")
        }
        val filterIpList = filterByStrategy(ipInfoList, ipStrategy).toMutableList()
        if (filterIpList.isNullOrEmpty()) {
            weight = defaultWeight
            logger?.debug(tag, "unavailable host:$host, cannot get any ip address")
            ipSwitcherCenter.statReporter?.reportEvent("strategy_missed", "host" to host, "strategy" to strategyName)
        }

        return response.newBuilder().weight(weight).strategy(ipStrategy)
            .setIpList(filterIpList).build()
    }

    /**
     * Keeps only entries whose inetAddressList is non-null and still non-empty after the strategy
     * filters it. Kept entries are copies, so the original IpInfo objects keep their full lists.
     * For example, if three addresses are filtered to two, the copy lists those two and its
     * inetAddress is the first of them.
     */
    private fun filterByStrategy(ipInfoList: List<IpInfo>, ipStrategy: IpStrategy): List<IpInfo> {
        val result = ArrayList<IpInfo>()
        ipInfoList.forEach {
            val inetAddresses = it.inetAddressList
            inetAddresses?.let { addresses ->
                val filterInetAddresses = ipStrategy.filter(addresses)
                if (!filterInetAddresses.isNullOrEmpty()) {
                    val ipInfo = copyIpInfo(it)
                    ipInfo.inetAddressList = CopyOnWriteArrayList(filterInetAddresses)
                    ipInfo.inetAddress = filterInetAddresses.first()
                    result.add(ipInfo)
                }
            }
        }

        return result
    }

    private fun copyIpInfo(it: IpInfo) = IpInfo(
        it.host, it.dnsType, it.ttl,
        it.carrier, it.ip, it.port, it.weight, it.dnUnitSet, it.failCount, it.failTime,
        it.failMsg, it.expire
    )
}
