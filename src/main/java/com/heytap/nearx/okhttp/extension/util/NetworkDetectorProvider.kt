/*
 * Caches one detector per product id; later calls for that id get the cached detector and ignore
 * the context they pass.
 */
package com.heytap.nearx.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.NetworkDetectorManager
import java.util.concurrent.ConcurrentHashMap

/** One network detector per product. */
object NetworkDetectorProvider {
    private val detectors = ConcurrentHashMap<String, NetworkDetectorManager>()

    /**
     * Racing first calls may each build a manager, but only the first one stored is returned.
     */
    fun initNetworkFix(context: Context, productId: String, cloudConfig: CloudConfigCtrl): NetworkDetectorManager =
        detectors.getOrPut(productId) { NetworkDetectorManager(context, productId) }
}
