package com.heytap.env

/**
 * Test-environment settings for the non-release [com.heytap.nearx.cloudconfig.Environment]s: the
 * cloud-config base URL and the public key that test config packages are signed with. Both come
 * from system properties, so a host or test points them at its own server and key pair.
 */
object TestEnv {
    fun cloudConfigUrl(): String = System.getProperty("heytap.cloudconfig.url", "")

    fun cloudConfigSignatureKey(): String = System.getProperty("heytap.cloudconfig.signatureKey", "")
}
