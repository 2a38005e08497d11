package com.heytap.httpdns.device

/** Which server environment the HTTP-DNS part talks to, and for which region. */
enum class EnvType {
    RELEASE, TEST, DEV
}

class EnvVariant @JvmOverloads constructor(
    val envType: EnvType,
    val region: String,
    /** Whether the all-net lookups may run in this environment. */
    val isEnabled: Boolean = true
) {
    val isRelease: Boolean
        get() = envType == EnvType.RELEASE
}
