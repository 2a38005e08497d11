package com.heytap.okhttp.bridge

import com.heytap.common.interfaces.HeaderSource
import com.heytap.common.util.orEmptyString
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.tap.GslbOkHttpTag

/**
 * @desc 提供平台请求通用header
 **/
class HeaderProvider internal constructor(private val cloudConfig: CloudConfigCtrl) : HeaderSource {

    override fun buildHeaders(url: String): Map<String, String?> {
        val idAndVersion = cloudConfig.productIdAndVersion
        // Builds the "id:version" value read back by AppConfigListener; ("p1", 12) gives "p1:12".
        // A null part appears as "null".
        val headerInfo = "${idAndVersion.first}:${idAndVersion.second}"
        return mapOf(
            "TAP-APP-CONF-VER" to headerInfo.orEmptyString(),
            "GSLB-OKHTTP" to GslbOkHttpTag.value()
        )
    }
}
