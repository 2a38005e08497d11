package com.heytap.common.api

import android.content.Context
import com.heytap.common.device.DeviceInfo

/** The device and network facts a HeyCenter hands its parts (registered as a component). */
open class NetworkInfoProvider(context: Context) : DeviceInfo(context)
