package com.heytap.nearx.cloudconfig.a

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/**
 * Description:  interface for config service
 *
 */
interface ConfigProvider {

    fun getUrl(): String
    /**
     * Receives the controller so the provider can add its data sources and adapter factories.
     */
    fun configure(cloudConfig: CloudConfigCtrl)
}
