package com.heytap.nearx.tap

/** The GSLB-OKHTTP request header's value: the requests come through this OkHttp bridge. */
object GslbOkHttpTag {
    fun value(): String = "1"
}
