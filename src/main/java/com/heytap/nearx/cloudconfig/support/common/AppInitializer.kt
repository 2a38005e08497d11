package com.heytap.nearx.cloudconfig.support.common

import android.content.Context

/** Keeps the app context and the preferences name that the SDK's stores use. */
object AppInitializer {
    lateinit var context: Context
        private set
    var prefsName = "CloudConfig"
        private set

    fun initialize(context: Context, pkgName: String) {
        this.context = context.applicationContext ?: context
        prefsName = "CloudConfig_$pkgName"
    }
}
