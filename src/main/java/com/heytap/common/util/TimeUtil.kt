/*
 * Reads the wall clock, as milliseconds and as a "yyyy-MM-dd HH:mm:ss" text in the device's time
 * zone.
 */
package com.heytap.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    /** Wall-clock time in ms. */
    fun currentTime(): Long = System.currentTimeMillis()

    fun currentTimeText(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(currentTime()))
}
