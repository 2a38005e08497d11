/*
 * Declares what one ad source implements to take part in mediation, as the nested abstract
 * AdProvider. Its init returns an InitResult for a context, and request takes an ad type with a
 * RequestListener. Each create method builds one kind of ad object from a context or activity, a
 * position or type id and the app id. Nothing here makes init run before the other calls.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.feed.FeedAd;
import com.ixtavio.mobad.ad.feed.FeedAdListener;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAd;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.fullscreen.RewardAd;
import com.ixtavio.mobad.ad.media.ActivityMediaAd;
import com.ixtavio.mobad.ad.media.MediaAd;
import com.ixtavio.mobad.ad.media.MediaAdConfig;
import com.ixtavio.mobad.ad.media.MediaAdListener;
import com.ixtavio.mobad.ad.nativead.BigImgAd;
import com.ixtavio.mobad.ad.nativead.BigImgAdInteractionListener;
import com.ixtavio.mobad.ad.nativead.BigImgAdTime;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeExpressAd;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.ad.splash.AdRequestParams;
import com.ixtavio.mobad.ad.splash.AdSizeInfo;
import com.ixtavio.mobad.ad.splash.SplashAd;

/**
 * A mediation channel: one ad source and the provider that makes its ads.
 */
public class AdChannel {

    /**
     * Makes one ad source's ads, after {@link #init(Context)}.
     */
    public abstract static class AdProvider {

        /**
         * Gives its result as a return value, where AdProviders.AdProvider.init answers through an
         * InitListener instead.
         */
        public abstract InitResult init(Context context);

        public abstract void destroy();

        /**
         * reg and requestLis go in as given; RequestListener declares no methods.
         */
        public abstract void request(Context context, String adType, String appId, String posId, boolean reg, RequestListener requestLis);

        /**
         * Takes an Activity, as do the reward, interstitial and activity media creators; the other
         * creators accept any Context.
         */
        public abstract SplashAd createSplashAd(Activity activity, String posId, String appId, boolean showCloseBtn, AdSizeInfo sizeInfo, AdRequestParams requestParams);

        public abstract NativeExpressAd createNativeExpressAd(Context context, String posId, String appId, NativeExpressAdListener listener);

        /**
         * adParams is the host's listener of ready, failed, show, click and close;
         * config.biddingEnabled asks for the network's bidding calls.
         */
        public abstract RewardAd createRewardAd(Activity activity, String adType, String appId, AdConfig config, AdParams adParams);

        /**
         * listener extends AdParams, so it also hears onVideoComplete.
         */
        public abstract InterstitialAd createInterstitialAd(Activity activity, String posId, String appId, boolean showCloseBtn, InterstitialAdListener listener);

        public abstract FeedAd createFeedAd(Context context, String posId, String appId, boolean showCloseBtn, FeedAdListener listener);

        public abstract ActivityMediaAd createActivityMediaAd(Activity activity, String adType, String appId, MediaAdConfig config, MediaAdListener listener);

        public abstract MediaAd createMediaAd(Context context, String adType, String appId, MediaAdConfig config, MediaAdListener listener);

        public abstract BigImgAd createBigImgAd(Context context, BigImgAdTime time, String adType, String appId, BigImgAdInteractionListener listener);

        /**
         * viewWidth and viewHeight are the host view's size; nativeAdConfig carries the Listener
         * that declares onAdsLoaded and onAdFailed.
         */
        public abstract NativeAd createNativeAd(Context context, String posId, String appId, int viewWidth, int viewHeight, NativeAdConfig nativeAdConfig, PrivacyInfo privacyInfo);
    }
}
