/*
 * Gives the TT adapters feed, banner express, full-screen video, reward video and splash loads.
 * Each load passes its slot and listener straight to one shared TTAdNative, which is built on the
 * first load.
 */
package com.ixtavio.mobad.bridge.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The one CSJ loader the TT adapters share. The SDK's TTAdNative is made at the first load, so the
 * loader can be built before the SDK's init ends.
 */
public class TikTokAdLoader {
    private final Context context;
    private TTAdNative adNative;

    public TikTokAdLoader(Context context) {
        // The application context is kept, so the shared TTAdNative is built from it rather than
        // from the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first loads build only one TTAdNative; later calls return
     * the cached instance.
     */
    private synchronized TTAdNative getAdNative() {
        if (null == adNative) {
            adNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        return adNative;
    }

    public void loadFeedAd(AdSlot slot, TTAdNative.FeedAdListener listener) {
        getAdNative().loadFeedAd(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, TTAdNative.NativeExpressAdListener listener) {
        getAdNative().loadBannerExpressAd(slot, listener);
    }

    public void loadFullScreenVideoAd(AdSlot slot, TTAdNative.FullScreenVideoAdListener listener) {
        getAdNative().loadFullScreenVideoAd(slot, listener);
    }

    public void loadRewardVideoAd(AdSlot slot, TTAdNative.RewardVideoAdListener listener) {
        getAdNative().loadRewardVideoAd(slot, listener);
    }

    /**
     * timeoutMs is passed unchanged to CSJ's splash load.
     */
    public void loadSplashAd(AdSlot slot, TTAdNative.CSJSplashAdListener listener, int timeoutMs) {
        getAdNative().loadSplashAd(slot, listener, timeoutMs);
    }
}
