package com.heytap.env

/**
 * The test environment that the non-release [com.heytap.nearx.cloudconfig.Environment]s use: the
 * cloud-config base URL, set by the host (system property `heytap.cloudconfig.url`), and the public
 * key (X.509 DER, hex) of the key pair that test config packages are signed with.
 */
object TestEnv {
    fun cloudConfigUrl(): String = System.getProperty("heytap.cloudconfig.url", "")

    /** The HTTP-DNS/GSLB servers' base URL (system property `heytap.httpdns.url`). */
    fun httpDnsUrl(): String = System.getProperty("heytap.httpdns.url", "")

    fun cloudConfigSignatureKey(): String =
        "3059301306072a8648ce3d020106082a8648ce3d030107034200047f19cdaa6afce8943decf4e745f43f9d349ebdd9132850723d3c5757d902a9908247536bc9ac5ca989d88f1df9d0114ca3b2876a69cfe5bde69e3665113f2a01"
}
