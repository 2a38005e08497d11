package com.heytap.nearx.cloudconfig.params

/** Which cached instance a build gets: one per product and region. */
data class InstanceKey(val productId: String, val region: String)
