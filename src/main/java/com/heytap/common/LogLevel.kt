package com.heytap.common

/** Lowest level a [Logger] prints, from everything (verbose) to errors only. */
enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR
}
