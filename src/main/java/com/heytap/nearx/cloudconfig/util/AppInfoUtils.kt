package com.heytap.nearx.cloudconfig.util

import android.content.Context
import android.content.pm.PackageManager

object AppInfoUtils {
    /** The app key in the manifest's meta-data `cloud_config_app_key`, if any. */
    fun obtainAppKey(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("cloud_config_app_key")
    } catch (e: Exception) {
        null
    }
}
