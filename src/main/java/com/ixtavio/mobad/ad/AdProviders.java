/*
 * Declares what a provider of the separate ads app implements, as the nested abstract AdProvider.
 * init answers through an InitListener, while getStatus returns an InitResult for a context. Each
 * create method builds one ad type from a context or activity, a position id and a desc string,
 * and destroy ends the provider.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.banner.IBannerAd;
import com.ixtavio.mobad.ad.feed.DrawVideoAd;
import com.ixtavio.mobad.ad.feed.FeedAd;
import com.ixtavio.mobad.ad.feed.FeedAdListener;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.FeedAdParams;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeTempletAd;
import com.ixtavio.mobad.ad.nativead.NativeTempletType;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;

/**
 * Providers whose ads come from the separate ads app.
 */
public class AdProviders {

    /**
     * Makes the ads app's ads for a host, after {@link #init}.
     */
    public abstract static class AdProvider {

        /**
         * Answers through listener, not a return value; InitListener.onFailed does nothing by
         * default, so a listener that overrides only onSuccess hears nothing on a failed init.
         */
        public abstract void init(Context context, String appId, String ver, String appName, boolean isTest, InitListener listener);

        /**
         * Returns as a value what init reports through its listener.
         */
        public abstract InitResult getStatus(Context context);

        /**
         * sizeInfo is banner.AdSizeInfo, and params is the banner's listener from the listener
         * package, not the empty interstitial.AdRequestParams of the same name.
         */
        public abstract IBannerAd createBannerAd(Activity activity, String placeID, String desc, boolean autoReport, AdSizeInfo sizeInfo, AdRequestParams params);

        public abstract SplashAd createSplashAd(Context context, String posId, String desc, SplashAdListener adListener);

        /**
         * Takes reqId where the other creators take posId; the listener comes from the fullscreen
         * package, but the result is interstitial.InterstitialAd.
         */
        public abstract InterstitialAd createInterstitialAd(Activity activity, String reqId, String desc, AdConfig adConfig, InterstitialAdListener listener);

        public abstract InterstitialVideoAd createInterstitialVideoAd(Activity activity, String posId, String desc, boolean autoReport, InterstitialVideoAdListener listener);

        public abstract RewardVideoAd createRewardVideoAd(Context context, String posId, String desc, boolean autoDownload, RewardVideoAdListener listener);

        public abstract DrawVideoAd createDrawVideoAd(Activity activity, String posId, String desc, FeedAdParams adParams, FeedAdListener listener);

        /**
         * Returns and listens with the feed package's FeedAd and FeedAdListener, not the nativead
         * types of the same names, while adParams is nativead.FeedAdParams.
         */
        public abstract FeedAd createFeedAd(Context context, String posId, String desc, FeedAdParams adParams, FeedAdListener listener);

        /**
         * listener is an AdLoadListener, which declares the load result and the render, show,
         * click and close calls for each TemplateAdItem.
         */
        public abstract NativeTempletAd createNativeTempletAd(Context context, NativeTempletType templateType, String posId, String desc, AdLoadListener listener);

        /**
         * nativeType and orientation are plain ints, and config carries the Listener that takes
         * lists of NativeAdItem.
         */
        public abstract NativeAdvanceAd createNativeAdvanceAd(Context context, String posId, String desc, int nativeType, int orientation, NativeAdConfig config, PrivacyInfo privacyInfo);

        public abstract void destroy();
    }
}
