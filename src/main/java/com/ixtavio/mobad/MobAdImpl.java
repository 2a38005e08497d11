/*
 * Provides the ad provider entry point, where init and destroy flip one atomic flag that gates the
 * interstitial, feed and template creators. Init runs the helper, the AdManagerFactory and the
 * ServiceRegistry setup once, handing the registry the same FuncConfig that every gated ad later
 * receives. The gated creators return null before init or when the factory yields no AdManager for
 * the context. The native, splash, reward video, full-screen and express creators skip that check
 * and build Oversea objects from the listener or params alone, while the stream creator always
 * returns null.
 */
package com.ixtavio.mobad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.InitListener;
import com.ixtavio.mobad.ad.interstitial.AdRequestParams;
import com.ixtavio.mobad.ad.interstitial.AdSizeInfo;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.splash.AdConfig;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdListener;
import com.ixtavio.mobad.ad.nativead.FeedAdParams;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.fullscreen.FullScreenAd;
import com.ixtavio.mobad.ad.fullscreen.FullScreenAdListener;
import com.ixtavio.mobad.ad.express.ExpressAd;
import com.ixtavio.mobad.ad.express.ExpressAdListener;
import com.ixtavio.mobad.ad.express.ExpressAdParams;
import com.ixtavio.mobad.ad.express.StreamAd;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.splash.SplashAdImpl;
import com.ixtavio.mobad.cmn.func.FuncConfig;
import com.ixtavio.mobad.cmn.service.ServiceRegistry;
import com.ixtavio.mobad.feed.FeedAdImpl;
import com.ixtavio.mobad.feed.TemplateAdImpl;
import com.ixtavio.mobad.oversea.OverseaExpressAd;
import com.ixtavio.mobad.oversea.OverseaFullScreenAd;
import com.ixtavio.mobad.oversea.OverseaNativeAd;
import com.ixtavio.mobad.oversea.OverseaRewardVideoAd;
import com.ixtavio.mobad.oversea.OverseaSplashAd;
import com.ixtavio.mobad.service.ServiceLocator;

import java.util.concurrent.atomic.AtomicBoolean;

public class MobAdImpl extends com.ixtavio.mobad.ad.provider.AdProvider {

    /**
     * Helper set up by init with the context and channel, and torn down by destroy.
     */
    private MobAdHelper adManagerHelper = new MobAdHelper();
    /**
     * One FuncConfig instance shared by the service registry and every SplashAdImpl, FeedAdImpl
     * and TemplateAdImpl this provider creates.
     */
    private FuncConfig funcConfig = new FuncConfig();
    /**
     * True between a successful init and the next destroy, and read by the gated creators and
     * getInitStatus.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void init(Context context, String channel, String appName, String appId, boolean isDebug, InitListener initListener) {

        // Only the call that flips the flag from false to true does the setup, so a repeat or
        // concurrent call returns at once and its listener gets no callback.
        if (initialized.compareAndSet(false, true)) {
            adManagerHelper.init(context, channel);
            AdManagerFactory.getInstance().init(context);
            // The registry gets the same FuncConfig that later goes into each created ad, so both
            // work on one configuration object.
            ServiceRegistry.getInstance().init(funcConfig, null);
            // A null listener is allowed; init still completes, just without notification.
            if (null != initListener) {
                initListener.onSuccess();
            }
        }
    }

    @Override
    public InitResult getInitStatus(Context context) {
        // Reports whether init has run (and destroy has not since).
        return new InitResult(initialized.get(), initialized.get() ? "" : "not initialized");
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity context, String version, String adPosId, boolean hideFlag, AdSizeInfo adSizeInfo, AdRequestParams adRequestParams) {
        // Before init, or after destroy, no interstitial is built and the caller gets null.
        if (!initialized.get()) {
            return null;
        }
        AdManager adManager = getManager(context);
        if (null == adManager) {
            return null;
        }

        // The interstitial is backed by SplashAdImpl, which gets the activity directly as its
        // context, unlike the feed and template paths.
        return new SplashAdImpl(context, adManager, adPosId, hideFlag, funcConfig, adRequestParams, null, null);
    }

    @Override
    public NativeAd createNativeAd(Context context, String version, String adPosId, NativeAdListener adListener) {
        return new OverseaNativeAd(adListener);
    }

    @Override
    public SplashAd createSplashAd(Activity context, String version, String adPosId, AdConfig adConfig, AdParams adParams) {

        return new OverseaSplashAd(adParams);
    }

    @Override
    public RewardVideoAd createRewardVideoAd(Activity context, String version, String adPosId, boolean fullScreenFlag, RewardVideoAdListener rewardVideoAdListener) {
        return new OverseaRewardVideoAd(rewardVideoAdListener);
    }

    @Override
    public FullScreenAd createFullScreenAd(Context context, String version, String adPosId, boolean fullScreenFlag, FullScreenAdListener fullScreenAdListener) {
        return new OverseaFullScreenAd(fullScreenAdListener);
    }

    @Override
    public ExpressAd createExpressAd(Activity context, String version, String adPosId, ExpressAdParams expressAdParams, ExpressAdListener expressAdListener) {
        return new OverseaExpressAd(expressAdListener);
    }

    @Override
    public StreamAd createStreamAd(Context context, String version, String adPosId, ExpressAdParams expressAdParams, ExpressAdListener streamAdListener) {
        return null;
    }

    @Override
    public FeedAd createFeedAd(Context context, FeedAdParams feedAdParams, String version, String adPosId, FeedAdListener feedAdListener) {
        if (!initialized.get()) {
            return null;
        }
        // The context goes through ServiceLocator.getContext before the factory lookup, so the
        // manager is keyed on that result rather than on the caller's context.
        AdManager adManager = getManager(ServiceLocator.getContext(context));
        if (null == adManager) {
            return null;
        }
        // The listener is passed straight to FeedAdImpl; the two trailing arguments are null.
        return new FeedAdImpl(adManager, adPosId, feedAdParams, funcConfig, feedAdListener, null, null);
    }

    @Override
    public TemplateAd createAdTemplate(Context context, String version, String adPosId, int viewWidth, int viewHeight, NativeAdConfig nativeAdConfig, PrivacyInfo privacyInfo) {
        if (!initialized.get()) {
            return null;
        }
        AdManager adManager = getManager(ServiceLocator.getContext(context));
        if (null == adManager) {
            return null;
        }
        // The privacy info and view size received here are not passed to the template.
        return new TemplateAdImpl(adManager, adPosId, funcConfig, nativeAdConfig, null, null);
    }

    @Override
    public void destroy() {
        // Only the call that flips the flag from true to false tears the helper down, so repeated
        // destroys are no-ops and a later init can run setup again.
        if (initialized.compareAndSet(true, false)) {
            adManagerHelper.destroy();
        }
    }

    /**
     * Protected so a subclass can change the lookup; the result may be null, which every gated
     * creator checks.
     */
    protected  AdManager getManager(Context context) {
        return AdManagerFactory.getInstance().getAdManager(context);
    }
}
