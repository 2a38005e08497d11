package com.heytap.nearx.cloudconfig.a

import com.heytap.nearx.cloudconfig.DynamicAreaHost

/**
 * Release regions and their cloud-config base URLs. The release host is not known to this build,
 * so it stays empty: a release instance then reports every check as failed (-101) and calls no one.
 */
enum class AreaCode(val url: String) {
    CN("");

    fun areaHost(): ConfigProvider = DynamicAreaHost(this)
}
