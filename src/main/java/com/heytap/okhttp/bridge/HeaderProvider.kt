/*
 * Builds the common headers sent with requests. The cloud config identity is sent as
 * "first:second" under TAP-APP-CONF-VER, the header name AppConfigListener reads, together with
 * the GslbOkHttpTag value.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.api.RequestHeaderHandler
import com.heytap.common.util.mkString
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.tap.GslbOkHttpTag

/**
 * @desc 提供平台请求通用header
 **/
class HeaderProvider internal constructor(private val cloudConfig: CloudConfigCtrl) : RequestHeaderHandler {

    override fun buildHeaders(url: String): Map<String, String?> {
        val idAndVersion = cloudConfig.getIdentity()
        val headerInfo = "${idAndVersion.first}:${idAndVersion.second}"
        return mapOf(
            "TAP-APP-CONF-VER" to headerInfo.mkString(),
            "GSLB-OKHTTP" to GslbOkHttpTag.value()
        )
    }
}
