/*
 * Declares logging hooks for config work: entries keyed by level, code and version, optionally
 * with a throwable or a message, plus dumps of key lists, config lists and config details.
 */
package com.heytap.nearx.cloudconfig.a

import com.heytap.nearx.cloudconfig.bean.ConfigInfo

interface Logger {
    fun logLevel(level: Int, code: String, version: Int)

    fun logWithThrowable(level: Int, code: String, version: Int, throwable: Throwable?)

    fun logKeys(keys: List<String>)

    fun logConfigs(configs: List<ConfigInfo>)

    fun logConfigDetails(configs: List<ConfigInfo>)

    fun logAt(level: Int, code: String, version: Int)

    fun logTag(code: String)

    fun logMessage(code: String)

    fun logWithMessage(level: Int, code: String, version: Int, msg: String)


}
