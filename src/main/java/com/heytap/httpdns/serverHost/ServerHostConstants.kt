package com.heytap.httpdns.serverHost

import com.heytap.env.TestEnv
import com.heytap.httpdns.device.EnvVariant

object ServerHostConstants {
    /** The preset HTTP-DNS/GSLB server of every environment: the base URL the test environment sets. */
    fun hostUrl(env: EnvVariant): String = TestEnv.httpDnsUrl()

    object Api {
        /** The GSLB server's list of HTTP-DNS server hosts. */
        fun path(): String = "/v1/gslb/hosts"
    }

    object Header {
        fun name(): String = "Accept"

        fun value(): String = "text/plain"
    }
}
