package com.ixtavio.mobad.bridge.sdk;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.report.AdReporter;

/**
 * Whether the CSJ SDK has finished its init, which the host starts; a TT ad loads only after it.
 */
public class TikTokInitChecker {

    /** key names the ad (TikTokKeyBuilder) in the log of a load that finds the SDK not ready. */
    public static boolean isInitialized(AdReporter reporter, String key) {
        boolean ready = TTAdSdk.isSdkReady();
        if (!ready) {
            LogUtil.debug("TikTokInitChecker", "tt sdk not ready for " + key);
        }
        return ready;
    }
}
