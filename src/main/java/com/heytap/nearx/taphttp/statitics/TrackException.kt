package com.heytap.nearx.taphttp.statitics

import android.content.Context
import com.oplus.nearx.track.TrackApi

/** Starts the track SDK's exception collection for the app; nothing when the SDK is absent. */
object TrackException {
    fun initExceptionProcess(context: Context, appCode: Int) {
        try {
            TrackApi.getInstance(appCode.toLong()).initExceptionCollector(context)
        } catch (e: NoClassDefFoundError) {
        }
    }
}
