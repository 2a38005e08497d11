package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Environment
import com.heytap.nearx.cloudconfig.a.ConfigProvider

/** The host of a non-release environment (by ordinal): its checkUpdate URL on the test server. */
class AreaHostProvider(private val envCode: Int) : ConfigProvider {

    override fun getUrl(): String = Environment.values()[envCode].checkUpdateUrl

    override fun configure(cloudConfig: CloudConfigCtrl) {}
}
