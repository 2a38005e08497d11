/*
 * Connects the strategy config to the HTTP lookup chain. setup registers this object for events,
 * loads the strategy holder built from the product id, and creates a StatReporter from HeyCenter
 * components. The StrategyInterceptor added by registerInterceptors then calls resolveStrategy and
 * getWeight on every lookup. Connection failures are passed back to the provider as failed
 * addresses. Until setup runs, the provider is null, so every host gets "default" and every weight
 * is 0.
 */
package com.heytap.ipswitcher

import com.heytap.common.EventType
import com.heytap.common.event.EventCall
import com.heytap.common.event.EventListener2
import com.heytap.ipswitcher.config.StrategyConfigFactory
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress

class IpSwitcherCenter : EventListener2, IpSwitcher {

    /**
     * Volatile so that values assigned in setup are visible to the threads that run lookups and
     * events.
     */
    @Volatile
    var statReporter: StatReporter? = null
        private set

    @Volatile
    private var strategyProvider: IpSwitcher.StrategyProvider? = null

    override fun setup(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String) {
        heytapCenter.registerEvent(this)
        val strategyConfigHolder = StrategyConfigFactory.create(
            productId, heytapCenter, cloudConfigCtrl
        )
        // The holder is loaded before it is published to strategyProvider, so readers never see an
        // unloaded provider.
        strategyConfigHolder.load()
        strategyProvider = strategyConfigHolder
        val statisticCallback: StatisticCallback? =
            heytapCenter.getComponent(StatisticCallback::class.java)
        statReporter = StatReporter(
            heytapCenter.context,
            HttpStatHelper.APP_CODE,
            statisticCallback,
            heytapCenter.logger
        )
    }

    override fun registerInterceptors(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(StrategyInterceptor(this, heytapCenter.logger))
    }

    fun resolveStrategy(hostName: String): String {
        val provider = strategyProvider ?: return "default"
        return provider.getStrategy(hostName, false)
    }

    override fun onEvent(event: EventType, call: EventCall, vararg args: Any) {
        when (event) {
            EventType.CONNECTION_FAILED -> {
                // Events whose first argument is not an InetSocketAddress are ignored.
                if (args.isEmpty() || args[0] !is InetSocketAddress) return
                val address = args[0] as InetSocketAddress
                val host = address.address?.hostAddress.orEmpty()
                strategyProvider?.markFailed(host)
                statReporter?.reportEvent(
                    "10002",
                    "host" to (address.address?.hostName.orEmpty()),
                    "address" to host
                )
            }
        }
    }

    fun getWeight(address: String): Int {
        // An empty address gets 0 without querying the provider.
        if (address.isEmpty()) return 0
        return strategyProvider?.getWeight(address) ?: 0
    }
}
