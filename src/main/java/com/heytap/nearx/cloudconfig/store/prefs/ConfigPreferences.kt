/*
 * Reads and writes the SDK's shared preferences, looking up the file on every call;
 * AppInitializer.initialize must run first, or reading its lateinit context throws.
 */
package com.heytap.nearx.cloudconfig.store.prefs

import android.content.Context
import com.heytap.nearx.cloudconfig.support.common.AppInitializer

/** The SDK's preferences, in the file AppInitializer set up. */
object ConfigPreferences {
    private val prefs get() = AppInitializer.context.getSharedPreferences(AppInitializer.prefsName, Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background.
     */
    fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
