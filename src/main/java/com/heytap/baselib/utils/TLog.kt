/*
 * Logs a warning, passing an empty message when none is given.
 */
package com.heytap.baselib.utils

import android.util.Log

object TLog {
    fun w(tag: String, msg: String? = null, throwable: Throwable? = null) {
        Log.w(tag, msg ?: "", throwable)
    }
}
