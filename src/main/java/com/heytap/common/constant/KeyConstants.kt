package com.heytap.common.constant

object KeyConstants {
    /** The GSLB key held before any server gave one. */
    fun defaultKey(): String = ""
}
