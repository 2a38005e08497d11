/*
 * Builds a file path from a config name and version; callers may omit tag and host.
 */
package com.heytap.nearx.cloudconfig.a

interface FilePathBuilder {

    fun buildFilePath(name: String, version: Int, tag: Int = 0, host: String = ""): String
}
