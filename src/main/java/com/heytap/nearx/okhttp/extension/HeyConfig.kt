package com.heytap.nearx.okhttp.extension

import android.content.Context
import com.heytap.common.interfaces.DetectListener
import com.heytap.nearx.cloudconfig.Environment
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.trace.TraceConfig

/**
 * The host app's settings for a client's HeyTap extras: its cloud-config product (and that
 * server's environment), the IPv6 switcher, app tracing, network detection and exception collection.
 */
class HeyConfig @JvmOverloads constructor(
    val context: Context,
    val cloudProductId: String,
    val iPv6Config: IPv6Config = IPv6Config(false),
    val appTraceConfig: TraceConfig = TraceConfig(),
    val enableNetDetect: Boolean = false,
    val detectListener: DetectListener? = null,
    val enableCollector: Boolean = false,
    val apiEnv: Environment = Environment.RELEASE
)
