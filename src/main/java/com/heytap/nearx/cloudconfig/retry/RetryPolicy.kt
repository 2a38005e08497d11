package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/** How often a download is tried, and when the last failed request was. */
interface RetryPolicy {
    fun setup(ctrl: CloudConfigCtrl, context: Context, key: String)

    fun getRetryCount(): Long

    fun setLastRequestTime(time: String)

    fun reset()
}
