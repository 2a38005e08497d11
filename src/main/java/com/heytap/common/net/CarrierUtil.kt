package com.heytap.common.net

object CarrierUtil {
    /** The carrier of a device whose operator is unknown. */
    fun defaultCarrier(): String? = ""
}
