package com.heytap.common.device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.net.CarrierUtil

/** Facts about the device and its network, read from the platform when asked. */
open class DeviceInfo(context: Context) {
    private val context = context.applicationContext ?: context
    private var gslbKeyProvider: (() -> String)? = null

    /** Where [gslbKey] comes from. */
    fun setGslbKeyProvider(provider: () -> String) {
        gslbKeyProvider = provider
    }

    val gslbKey: String?
        get() = gslbKeyProvider?.invoke()

    private val telephony: TelephonyManager?
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /** The SIM operator (MCC+MNC), or the default carrier when there is none. */
    val carrier: String?
        get() = telephony?.networkOperator?.takeIf { it.isNotEmpty() } ?: CarrierUtil.defaultCarrier()

    val carrierName: String?
        get() = telephony?.networkOperatorName

    /** The group the device's addresses are asked for: none unless a subclass says. */
    open val adg: String = ""

    val model: String get() = Build.MODEL.orEmpty()

    val osVersion: String get() = Build.VERSION.RELEASE.orEmpty()

    val romVersion: String get() = Build.DISPLAY.orEmpty()

    /** The active network's type name (WIFI, MOBILE...), null when offline. */
    @Suppress("DEPRECATION")
    fun networkInfo(): String? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName

    /** The id the address caches are keyed by: the carrier. */
    fun dnsId(): String? = carrier
}
