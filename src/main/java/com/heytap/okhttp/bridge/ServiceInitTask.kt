/*
 * Creates the cloud config for HeyCenter, then starts whichever config-driven services HeyConfig
 * enables: the IPv6 switcher, app tracing, network detection, the TAP config handler and GSLB
 * manager, and exception collection. The TAP handler and GSLB manager start only with a non-blank
 * cloudProductId. The network detector, the detect listener and the TAP handler are registered as
 * HeyCenter components.
 */
package com.heytap.okhttp.bridge

import com.heytap.common.Logger
import com.heytap.common.interfaces.DetectListener
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.util.NetworkDetectorProvider
import com.heytap.nearx.tap.AppTraceHandlerProvider
import com.heytap.nearx.tap.GslbManagerProvider
import com.heytap.nearx.tap.TapConfigHandler
import com.heytap.nearx.tap.TapConfigHandlerProvider
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException

internal class ServiceInitTask(
    private val config: HeyConfig,
    private val heyCenter: HeyCenter,
    private val ipSwitcher: IpSwitcher,
    private val logger: Logger
) : Runnable {
    override fun run() {
        // Enabled branches use cloudConfig with !!, so a null result throws. Only the
        // network-detection branch catches this, and exception collection never uses it.
        val cloudConfig = CloudConfigFactory.create(heyCenter, config)

        if (config.iPv6Config.useIpv6Switcher) {
            ipSwitcher.setup(cloudConfig!!, heyCenter, config.cloudProductId)
        }
        if (config.appTraceConfig.enable()) {
            // 以下埋点相关
            val appTraceHandler = AppTraceHandlerProvider.instance(
                config.cloudProductId, logger
            ).apply {
                this.init(cloudConfig!!)
            }
        }

        if (config.enableNetDetect) {
            try {
                // 初始化NetworkFix
                val thdMonitor = NetworkDetectorProvider.initNetworkFix(
                    config.context,
                    config.cloudProductId,
                    cloudConfig!!
                )
                heyCenter.regComponent(
                    NetworkDetectorManager::class.java,
                    thdMonitor
                )

                config.detectListener?.let {
                    heyCenter.regComponent(DetectListener::class.java, it)
                }
            } catch (t: Throwable) {
            }
        }

        if (config.cloudProductId.isNotBlank()) {
            val tapConfigHandler =
                TapConfigHandlerProvider.instance(config.cloudProductId)
            // Registration happens before init, so the handler stays registered even if init
            // throws.
            heyCenter.regComponent(
                TapConfigHandler::class.java,
                tapConfigHandler
            )
            tapConfigHandler.init(cloudConfig!!)
        }

        if (config.cloudProductId.isNotBlank()) {
            val manager = GslbManagerProvider.getOrCreate(config.cloudProductId)
            manager.start(cloudConfig!!, heyCenter)
        }

        if (config.enableCollector) {
            TrackException.initExceptionProcess(
                config.context,
                HttpStatHelper.APP_CODE
            )
        }

    }

}
