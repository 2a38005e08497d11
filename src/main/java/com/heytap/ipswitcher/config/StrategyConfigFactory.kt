package com.heytap.ipswitcher.config

import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap

object StrategyConfigFactory {
    fun create(productId: String, heyCenter: HeyCenter, cloudConfig: CloudConfigCtrl) =
        StrategyConfigHolder(productId, heyCenter, cloudConfig)
}

/** The per-host strategies (config "IpStrategyConfig" of the product's cloud config). */
interface IpStrategyConfig {
    fun strategies(): Observable<List<HostStrategy>>
}

data class HostStrategy(
    @FieldIndex(1)
    val host: String = "",
    @FieldIndex(2)
    val strategy: String = ""
)

/**
 * The strategy of each host, as the cloud config holds it ("" for a host it does not name), and the
 * weight of each address: an address that failed within [IpInfo.FAIL_WINDOW] weighs 1, others 100.
 */
class StrategyConfigHolder(
    private val productId: String,
    private val heyCenter: HeyCenter,
    private val cloudConfig: CloudConfigCtrl
) : IpSwitcher.StrategyProvider {
    private val strategies = ConcurrentHashMap<String, String>()
    private val failedAt = ConcurrentHashMap<String, Long>()

    fun load() {
        cloudConfig.createService(IpStrategyConfig::class.java).strategies().subscribe { list ->
            heyCenter.getLogger().debug("IpSwitcher", "strategies of $productId: $list")
            strategies.clear()
            list.forEach { strategies[it.host] = it.strategy }
        }
    }

    override fun getStrategy(host: String, checkNow: Boolean): String = strategies[host] ?: ""

    override fun markFailed(host: String) {
        failedAt[host] = System.currentTimeMillis()
    }

    override fun getWeight(host: String): Int {
        val failed = failedAt[host] ?: return 100
        return if (System.currentTimeMillis() - failed < IpInfo.FAIL_WINDOW) 1 else 100
    }
}
