/*
 * Declares what an ad provider implementation offers the host: an initialization step that reports
 * through a listener, a status query, one factory method per ad format, and a teardown. Each
 * create method takes the caller's version string and the ad position id, and returns an ad object
 * built from the given listener or parameter objects. The interstitial, splash, reward video and
 * express formats take an Activity; the others take a Context.
 */
package com.ixtavio.mobad.ad.provider;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.InitListener;
import com.ixtavio.mobad.ad.express.ExpressAd;
import com.ixtavio.mobad.ad.express.ExpressAdListener;
import com.ixtavio.mobad.ad.express.ExpressAdParams;
import com.ixtavio.mobad.ad.express.StreamAd;
import com.ixtavio.mobad.ad.fullscreen.FullScreenAd;
import com.ixtavio.mobad.ad.fullscreen.FullScreenAdListener;
import com.ixtavio.mobad.ad.interstitial.AdRequestParams;
import com.ixtavio.mobad.ad.interstitial.AdSizeInfo;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdListener;
import com.ixtavio.mobad.ad.nativead.FeedAdParams;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.splash.AdConfig;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;

/**
 * The in-process ad provider contract that a host app drives: init first, then the create methods.
 */
public abstract class AdProvider {

    /**
     * Starts the provider for the given app identity and channel; the outcome goes to initListener
     * rather than being returned.
     */
    public abstract void init(Context context, String channel, String appName, String appId, boolean isDebug, InitListener initListener);

    /**
     * Gives the initialization state synchronously, as a success flag with a message.
     */
    public abstract InitResult getInitStatus(Context context);

    public abstract InterstitialAd createInterstitialAd(Activity context, String version, String adPosId, boolean hideFlag, AdSizeInfo adSizeInfo, AdRequestParams adRequestParams);

    public abstract NativeAd createNativeAd(Context context, String version, String adPosId, NativeAdListener adListener);

    public abstract SplashAd createSplashAd(Activity context, String version, String adPosId, AdConfig adConfig, AdParams adParams);

    public abstract RewardVideoAd createRewardVideoAd(Activity context, String version, String adPosId, boolean fullScreenFlag, RewardVideoAdListener rewardVideoAdListener);

    public abstract FullScreenAd createFullScreenAd(Context context, String version, String adPosId, boolean fullScreenFlag, FullScreenAdListener fullScreenAdListener);

    public abstract ExpressAd createExpressAd(Activity context, String version, String adPosId, ExpressAdParams expressAdParams, ExpressAdListener expressAdListener);

    public abstract StreamAd createStreamAd(Context context, String version, String adPosId, ExpressAdParams expressAdParams, ExpressAdListener streamAdListener);

    public abstract FeedAd createFeedAd(Context context, FeedAdParams feedAdParams, String version, String adPosId, FeedAdListener feedAdListener);

    /**
     * Unlike the other factories, takes the view's width and height and a PrivacyInfo whose
     * ComplianceListener opens the ad's compliance pages.
     */
    public abstract TemplateAd createAdTemplate(Context context, String version, String adPosId, int viewWidth, int viewHeight, NativeAdConfig nativeAdConfig, PrivacyInfo privacyInfo);

    public abstract void destroy();
}
