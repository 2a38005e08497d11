/*
 * Wraps the Ks SDK's load manager. Each method logs the request keys with the kind of ad, then
 * passes the scene and listener straight to the matching Ks load call. The overloaded load methods
 * are chosen by listener type and cover native, splash, full-screen video and reward video; feed
 * and interstitial have named methods. Results and errors reach only the listener passed in.
 */
package com.ixtavio.mobad.mobks.loader;

import com.ixtavio.cmn.an.log.LogUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

/**
 * Issues the Ks adapters' requests through the Ks SDK's load manager; the results reach the
 * listener given.
 */
public class AdLoader {
    private static final String TAG = "ks_AdLoader";
    private final AdRequestKeys keys;

    /**
     * Package-private: loaders come from KsAdLoaderFactory, which binds each loader to one key
     * used only in the log lines.
     */
    AdLoader(AdRequestKeys keys) {
        this.keys = keys;
    }

    public void load(KsScene scene, KsLoadManager.NativeAdListener listener) {
        LogUtil.debug(TAG, "load native " + keys);
        KsAdSDK.getLoadManager().loadNativeAd(scene, listener);
    }

    public void loadFeedAd(KsScene scene, KsLoadManager.FeedAdListener listener) {
        LogUtil.debug(TAG, "load feed " + keys);
        KsAdSDK.getLoadManager().loadFeedAd(scene, listener);
    }

    public void loadInterstitialAd(KsScene scene, KsLoadManager.InterstitialAdListener listener) {
        LogUtil.debug(TAG, "load interstitial " + keys);
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, listener);
    }

    public void load(KsScene scene, KsLoadManager.SplashScreenAdListener listener) {
        LogUtil.debug(TAG, "load splash " + keys);
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, listener);
    }

    public void load(KsScene scene, KsLoadManager.FullScreenVideoAdListener listener) {
        LogUtil.debug(TAG, "load full screen video " + keys);
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, listener);
    }

    public void load(KsScene scene, KsLoadManager.RewardVideoAdListener listener) {
        LogUtil.debug(TAG, "load reward video " + keys);
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, listener);
    }
}
