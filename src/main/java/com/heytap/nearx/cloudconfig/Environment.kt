/*
 * Lists three environments. All of them share one check-update URL built from TestEnv, and
 * isNotRelease is false only for RELEASE.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv

enum class Environment {
    RELEASE, TEST, DEV;

    val checkUpdateUrl: String
        get() = "${TestEnv.cloudConfigUrl()}/v2/checkUpdate"

    val isNotRelease: Boolean
        get() = when (this) {
            RELEASE -> false
            DEV, TEST -> true
        }
}
