package com.heytap.httpdns

/** How a connection to an all-net address went. */
class AllnetResult {
    var speedEnable: Boolean = false
    var success: Boolean = false
    var message: String? = null
    var errorCode: Int? = null
}
