/*
 * Holds the app and device values that configs are matched against, as two maps and as the getters
 * of SystemConditions.
 */
package com.heytap.nearx.cloudconfig.params

import android.os.Build

/** The app and device conditions a product's configs are matched against. */
data class MatchConditions(
    val key: String,
    val countryCode: String,
    val carrierId: String,
    val osVersion: String,
    val appVersion: String,
    val appPkgName: String,
    val language: String,
    val buildVersion: Int,
    val extViews: MutableMap<String, String>
) {
    /**
     * Never null despite the type; the build version is sent as a decimal string.
     */
    fun baseConditions(): Map<String, String>? = mapOf(
        "app_key" to key, "country_code" to countryCode, "carrier_id" to carrierId, "os_version" to osVersion,
        "app_version" to appVersion, "package_name" to appPkgName, "language" to language,
        "build_version" to buildVersion.toString()
    )

    /**
     * Returns the same mutable map, so later edits to extViews show through.
     */
    fun customConditions(): Map<String, String>? = extViews

    /** The conditions sent with a check of the product at local version [productVersion]. */
    fun forConfigCode(productVersion: Int) = SystemConditions()

    /**
     * As an inner class, it reads the outer instance's values at each call.
     */
    inner class SystemConditions {
        fun packageName() = appPkgName
        // Here appVersion() gives the numeric buildVersion, while hostVersion() gives the
        // appVersion string.
        fun appVersion() = buildVersion
        fun hostVersion() = appVersion
        // "" when extViews has no channel_id.
        fun channelId() = extViews["channel_id"] ?: ""
        fun brand(): String = Build.BRAND
        fun romVersion() = osVersion
        fun androidVersion() = Build.VERSION.SDK_INT
        fun model(): String = Build.MODEL
        fun region() = countryCode
        fun sdkVersion() = 2421
        // 0 only for "user" builds; userdebug, eng and other types give 1.
        fun buildType() = if (Build.TYPE == "user") 0 else 1
        fun customParams(): Map<String, String> = extViews
    }
}
