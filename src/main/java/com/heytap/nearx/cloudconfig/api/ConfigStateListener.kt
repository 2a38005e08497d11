package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.a.Logger
import com.heytap.nearx.cloudconfig.bean.ConfigTrace

/** Receives every config's state changes and keeps a [ConfigTrace] per config id. */
interface ConfigStateListener : Logger {
    fun trace(configId: String): ConfigTrace
}
