/*
 * Reads the TAP-APP-CONF-VER response header as "id:version" and, only when the id equals
 * productId, passes the parsed version to the cloud config controller.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.api.ResponseHeaderInterceptor
import com.heytap.common.utils.Defaults
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

class AppConfigListener internal constructor(
    private val cloudConfig: CloudConfigCtrl,
    private val heyCenter: HeyCenter,
    private val productId: String
) : ResponseHeaderInterceptor {
    override fun applyGslbHeaders(
        url: String,
        headerGet: (key: String) -> String?
    ) {
        headerGet("TAP-APP-CONF-VER")?.let { value ->
            val parts = value.split(":")
            // Example: "p1:12" gives id "p1" and version text "12". A value with no colon splits
            // into one part and is ignored.
            if (parts.size >= 2) {
                val id = parts.first()
                if (id == productId) {
                    val version = Defaults.orDefault(parts[1].toIntOrNull())
                    cloudConfig.notifyUpdate(version)
                }
            }
        }
    }

}
