package com.heytap.okhttp.bridge

import com.heytap.ipswitcher.config.IpStrategyConfig
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.tap.GslbConfigSource
import com.heytap.nearx.taphttp.core.HeyCenter

object CloudConfigFactory {
    /**
     * The product's cloud config, serving the GSLB entries and the IP strategies; null for a blank
     * product id.
     */
    fun create(heyCenter: HeyCenter, config: HeyConfig): CloudConfigCtrl? {
        if (config.cloudProductId.isBlank()) {
            heyCenter.getLogger().warn("CloudConfigFactory", "no cloud product id")
            return null
        }
        return CloudConfigCtrl.Builder()
            .setProductId(config.cloudProductId)
            .setEnv(config.apiEnv)
            .setServiceRegistry(null, GslbConfigSource::class.java, IpStrategyConfig::class.java)
            .build(config.context)
    }
}
