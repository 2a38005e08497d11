package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

interface IpSwitcher {

    /**
     * setup IpSwitcher
     * @param cloudConfigCtrl controller used to load the strategy config.
     * @param heytapCenter Service creator of IpSwitcher, get some required components.
     */
    fun setup(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String)

    /**
     * Register interceptors to the service that IpSwitcher build.
     * @param heytapCenter builder of services, add interceptors to the services.
     */
    fun registerInterceptors(heytapCenter: HeyCenter)

    /**
     * Give a strategy for different Host
     */
    interface StrategyProvider {
        /**
         * Give a strategy for a host.
         *
         * @param host string of the host of request
         * @param checkNow whether the strategy should be checked in the config now
         * @return strategy name of the host
         */
        fun getStrategy(host: String, checkNow: Boolean): String

        /**
         * Mark an address whose connection failed
         *
         * @param host string of the failed address
         */
        fun markFailed(host: String)

        /**
         * Get weight by address
         *
         * @param host string of the address
         * @return int, weight of the address
         */
        fun getWeight(host: String): Int
    }

    /**
     * Callers obtain an instance as IpSwitcher.createIpSwitcher() through this companion.
     */
    companion object IpSwitcherHolder {

        /**
         * Every call returns a new, unconfigured IpSwitcherCenter. Until setup() runs on it, every
         * host resolves to the "default" strategy and every address gets weight 0.
         */
        fun createIpSwitcher(): IpSwitcher = IpSwitcherCenter()

    }

}
