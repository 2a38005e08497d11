/*
 * Reads the carrier code, OS release and language once, when constructed, so later changes are not
 * seen.
 */
package com.heytap.nearx.cloudconfig.params

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

/** Device facts that configs are matched against. */
class DeviceInfo(context: Context) {
    /**
     * Empty when there is no telephony service or no SIM operator.
     */
    val carrierId: String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator.orEmpty()
    val osVersion: String = Build.VERSION.RELEASE.orEmpty()
    val language: String = Locale.getDefault().language
}
