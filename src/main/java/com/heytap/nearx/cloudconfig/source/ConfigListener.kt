package com.heytap.nearx.cloudconfig.source

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.stat.ConfigLogger

/** What the updater needs from the loader: a task log per item, and the host's reports. */
interface ConfigListener {
    fun createTask(configItem: ConfigItem): ConfigLogger

    fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun reportError(msg: String, throwable: Throwable)
}
