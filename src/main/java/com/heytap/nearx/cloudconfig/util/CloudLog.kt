package com.heytap.nearx.cloudconfig.util

import com.heytap.common.Logger

/** The static log of the cloud-config SDK: the last built instance's logger. */
object CloudLog {
    @Volatile
    private var logger: Logger? = null

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    fun info(tag: String, msg: String) {
        logger?.info(tag, msg)
    }
}
