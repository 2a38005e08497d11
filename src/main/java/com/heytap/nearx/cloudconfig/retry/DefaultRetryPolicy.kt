package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/** Three tries per download; remembers the time of the last failed request until a success. */
class DefaultRetryPolicy : RetryPolicy {
    @Volatile
    var lastRequestTime = ""
        private set

    override fun setup(ctrl: CloudConfigCtrl, context: Context, key: String) {}

    override fun getRetryCount() = 3L

    override fun setLastRequestTime(time: String) {
        lastRequestTime = time
    }

    override fun reset() {
        lastRequestTime = ""
    }
}
