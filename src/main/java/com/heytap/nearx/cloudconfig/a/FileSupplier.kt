package com.heytap.nearx.cloudconfig.a

/** A step that places a config file and gives its result. */
interface FileSupplier {
    fun run(): Any
}
