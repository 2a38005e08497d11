package com.heytap.common.service

/** The host app's id on the heytap servers (an optional HeyCenter service). */
fun interface AppInfoService {
    fun appId(): String?
}
