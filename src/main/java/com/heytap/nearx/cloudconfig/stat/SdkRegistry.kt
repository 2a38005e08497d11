package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.cloudconfig.store.prefs.ConfigPreferences

/** Records the cloud-config SDK version the app runs. */
object SdkRegistry {
    fun register(context: Context, version: String) = ConfigPreferences.put("cloudconfig_sdk_version", version)
}
