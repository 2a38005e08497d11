package com.heytap.nearx.cloudconfig.params

/** What the host tells about itself; configs are matched against it. */
class InstanceParams {
    var region: String = ""
    var appVersion: String = ""
    var packageName: String = ""
    var versionCode: Int = 0
    var customParams: Map<String, String> = emptyMap()

    fun buildKey(productId: String) = InstanceKey(productId, region)
}
