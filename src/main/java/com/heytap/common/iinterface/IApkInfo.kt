package com.heytap.common.iinterface

/** The host app's package facts (a HeyCenter service). */
interface IApkInfo {
    val packageName: String
}
