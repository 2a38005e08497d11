package com.heytap.nearx.cloudconfig.f

import com.heytap.nearx.cloudconfig.a.ContentSource

/** The manager's own local configs: it ships none. */
object ConfigOptions {
    fun get(): ContentSource = object : ContentSource {
        override fun readBytes() = ByteArray(0)
    }
}
