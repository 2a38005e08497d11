package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.a.AreaCode
import com.heytap.nearx.cloudconfig.a.ConfigProvider

/** The release host of a region; adds nothing at init. */
class DynamicAreaHost(private val region: AreaCode = AreaCode.CN) : ConfigProvider {

    override fun getUrl(): String = region.url

    override fun configure(cloudConfig: CloudConfigCtrl) {}
}
