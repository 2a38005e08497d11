package com.heytap.nearx.cloudconfig.a

/** A local config package (e.g. an asset) loaded at start. */
interface ContentSource {
    fun readBytes(): ByteArray
}
