package com.heytap.common

import android.util.Log

/**
 * The heytap libraries' logger: prints to logcat under [tag] what is at or above [logLevel],
 * each line prefixed with the caller's sub-tag.
 */
class Logger(private val logLevel: LogLevel, private val tag: String) {

    /** Extra settings a host hands to a logger. */
    class Config

    @Volatile
    private var config: Config? = null

    fun setConfig(config: Config) {
        this.config = config
    }

    fun verbose(subTag: String, msg: String) = print(LogLevel.LEVEL_VERBOSE, subTag, msg, null)

    fun debug(subTag: String, msg: String) = print(LogLevel.LEVEL_DEBUG, subTag, msg, null)

    fun info(subTag: String, msg: String) = print(LogLevel.LEVEL_INFO, subTag, msg, null)

    fun warn(subTag: String, msg: String) = print(LogLevel.LEVEL_WARNING, subTag, msg, null)

    @JvmOverloads
    fun error(subTag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_ERROR, subTag, msg, throwable)

    private fun print(level: LogLevel, subTag: String, msg: String, throwable: Throwable?) {
        if (level < logLevel) return
        val line = "[$subTag] $msg"
        when (level) {
            LogLevel.LEVEL_VERBOSE -> Log.v(tag, line, throwable)
            LogLevel.LEVEL_DEBUG -> Log.d(tag, line, throwable)
            LogLevel.LEVEL_INFO -> Log.i(tag, line, throwable)
            LogLevel.LEVEL_WARNING -> Log.w(tag, line, throwable)
            LogLevel.LEVEL_ERROR -> Log.e(tag, line, throwable)
        }
    }
}
