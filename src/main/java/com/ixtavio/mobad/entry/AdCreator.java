/*
 * Creates ad objects for an app once a one-time init, guarded by an atomic flag, has succeeded.
 * init checks the app id, reporter and token source, then stores the id and the fetched token. It
 * builds a selector that returns the first target whose package AdsManager trusts and packs id and
 * token into a Bundle. Bundle and selector go to the dispatcher and to setupCallbacks, which wires
 * image loading and container-size updates into UiConfig. The banner, interstitial, reward video
 * and two native create methods return null until then; destroy clears the flag and releases
 * shared state so init can run again.
 */
package com.ixtavio.mobad.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.AdManagerImpl;
import com.ixtavio.mobad.ContextService;
import com.ixtavio.mobad.ad.AdProviders;
import com.ixtavio.mobad.ad.InitListener;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.banner.IBannerAd;
import com.ixtavio.mobad.ad.feed.DrawVideoAd;
import com.ixtavio.mobad.ad.feed.FeedAd;
import com.ixtavio.mobad.ad.feed.FeedAdListener;
import com.ixtavio.mobad.ad.nativead.FeedAdParams;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeTempletAd;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.NativeTempletType;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.common.AdMaterialConfig;
import com.ixtavio.mobad.core.AdSession;
import com.ixtavio.mobad.entry.proxy.InterstitialAdProxy;
import com.ixtavio.mobad.entry.proxy.RewardVideoAdProxy;
import com.ixtavio.mobad.banner.controller.BannerAd;
import com.ixtavio.mobad.ipc.proxy.NativeAdLoader;
import com.ixtavio.mobad.image.ImageLoader;
import com.ixtavio.mobad.ui.config.UiConfig;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.selector.TargetSelector;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdCreator extends AdProviders.AdProvider {

    private static final String TAG = "Ads-adCreator";

    /**
     * Reporter whose getSettings() result goes into every ad object created here; init refuses to
     * run when it is null.
     */
    private final AdReporter adSettings;
    /**
     * Supplies the token read at init and the app config and init params used by getAdContext, and
     * receives container sizes from UiConfig; init refuses to run when it is null.
     */
    private final AdParams tokenSource;
    /**
     * Passed unchanged to the dispatcher and to each created ad object.
     */
    private final AdRouter callback;
    /**
     * May be null, in which case getAdContext returns null and the banner and both native create
     * methods return null.
     */
    private final ContextService contextService;

    private static final String packageNameConst = AdsManager.adsPackageName;

    /**
     * appId, appToken, initBundle and targetSelector are set together in init, only by the call
     * that wins the flag, and are read by every create method.
     */
    private String appId;
    private String appToken;
    private Bundle initBundle;
    private TargetSelector targetSelector;
    /**
     * True from a successful init until destroy; compareAndSet on it makes init's setup and
     * destroy's release each run once even when called concurrently.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public AdCreator(AdReporter adSettings, AdParams tokenSource, ContextService contextService,
                     AdRouter callback) {
        this.adSettings = adSettings;
        this.tokenSource = tokenSource;
        this.callback = callback;
        this.contextService = contextService;
    }

    /**
     * Fails through the listener when the app id is empty, a required collaborator is null, or the
     * token source has no token; in those cases the flag stays false, so init can be retried
     * later.
     */
    @Override
    public void init(Context context, String appId, String ver, String appName, boolean isTest,
                     InitListener listener) {
        LogUtil.debug(TAG, "init ads");
        if (TextUtils.isEmpty(appId) || null == adSettings || null == tokenSource) {
            LogUtil.e(TAG, "init error", appId, adSettings, tokenSource);
            if (null != listener) {
                listener.onFailed("init error");
            }
            return;
        }
        // Already initialized: returns without calling the listener, so a repeat caller gets no
        // callback at all.
        if (initialized.get()) {
            LogUtil.debug(TAG, "has init");
            return;
        }
        String token = tokenSource.getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.e(TAG, "init but null token");
            if (null != listener) {
                listener.onFailed("init but null token");
            }
            return;
        }
        // A second check with compareAndSet, because two threads can both pass the get() above;
        // only the winner sets up, and the loser returns without calling the listener.
        if (initialized.compareAndSet(false, true)) {
            // Stores the application context in AdsManager and starts its background read of the
            // ads package version and signatures, which the selector below relies on through
            // isPackageTrusted.
            AdsManager.getInstance().init(context);
            this.appId = appId;
            this.appToken = token;
            // Returns the first non-null entry with a non-empty package name that AdsManager
            // trusts, or null for a null list or no match; since isPackageTrusted accepts only
            // AdsManager.adsPackageName, only entries for that package can be chosen.
            targetSelector = new TargetSelector() {
                @Override
                public TargetInfo select (Context context, List<TargetInfo> infoList) {
                    if (null == infoList) {
                        return null;
                    }
                    for (TargetInfo info : infoList) {
                        if ((null!= info)&&(!TextUtils.isEmpty(info.getPackageName()))&&(AdsManager.getInstance()
                                .isPackageTrusted(info.getPackageName()))) {
                            return info;
                        }
                    }
                    return null;
                }
            };
            // Must come after appId and appToken are assigned, or the bundle would carry nulls.
            initBundle = buildInitBundle();
            // The dispatcher and setupCallbacks get the same bundle and selector that the create
            // methods later pass to each ad object.
            AdDispatcher.getInstance().init(context, initBundle, targetSelector, tokenSource, callback);
            setupCallbacks(context,initBundle,targetSelector,tokenSource);
            if (null != listener) {
                // Success is reported only after the dispatcher and the UI hooks are set up.
                listener.onSuccess();
            }
        }
    }

    /**
     * Registers hooks on the UiConfig singleton: an image source for ad materials that parses each
     * URL through a session built from the init bundle and selector, and a listener that forwards
     * container sizes to params. ImageLoader is initialized here before any load can be requested.
     */
    public void setupCallbacks(final Context context, Bundle initBundle,TargetSelector targetSelector, final AdParams params){
        // Captured by both image loaders; every URL goes through session.parseUri before it
        // reaches ImageLoader.
        final AdSession session = AdSessionFactory.create(context,initBundle,targetSelector);
        ImageLoader.getInstance().init(context);
        // 注册资源文件
        UiConfig.getInstance().setMaterialConfig(new AdMaterialConfig(){

            // Both interface methods only delegate; the work is queued on the thread pool, so they
            // return before the image is ready.
            @Override
            public void loadSizedImage(final String url, final String cacheKey, final int maxWidth,
                                         final int maxHeight, final AdMaterialConfig.ImageCallback callback) {
                doLoadSizedImage(url,cacheKey,maxWidth,maxHeight,callback);
            }

            @Override
            public void loadImage(final String url, final String cacheKey, final AdMaterialConfig.ImageCallback callback) {
                doLoadImage(url,cacheKey,callback);
            }

            public void doLoadSizedImage(final String url, final String cacheKey, final int maxWidth,final int maxHeight, final AdMaterialConfig.ImageCallback callback) {
                // Parsing and loading run on the thread pool. If parseUri or the loader throws,
                // the exception is logged and the caller's callback gets -1 with no bitmap.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri uri = session.parseUri(url);
                            LogUtil.debug(TAG, "decode uri:"+url+","+uri);
                            // The wrapper logs and passes the loader's result code and bitmap
                            // through unchanged; with a null caller callback the result is only
                            // logged.
                            ImageLoader.getInstance().loadSized(uri, cacheKey,  maxWidth, maxHeight,new AdMaterialConfig.ImageCallback(){
                                @Override
                                public void onResult(int resultCode, Bitmap bmp) {
                                    LogUtil.debug(TAG, "decode result:"+resultCode+","+bmp);
                                    if (null != callback) {
                                        callback.onResult(resultCode,bmp);
                                    }
                                }
                            });
                        }
                        catch(Exception e) {
                            LogUtil.debug(TAG, "decode fail",e);
                            if (null != callback) {
                                callback.onResult(-1, null);
                            }
                        }
                    }
                });
            }

            // Same flow as doLoadSizedImage but calls ImageLoader.load without size bounds; a
            // throw from parseUri or the loader again yields -1 with a null bitmap.
            public void doLoadImage(final String url, final String cacheKey,final AdMaterialConfig.ImageCallback callback) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri uri = session.parseUri(url);
                            LogUtil.debug(TAG, "decode url:"+url+","+uri);
                            ImageLoader.getInstance().load(uri, cacheKey, new AdMaterialConfig.ImageCallback(){
                                @Override
                                public void onResult(int resultCode, Bitmap bmp) {
                                    LogUtil.debug(TAG, "decode result:"+resultCode+","+bmp);
                                    if (null != callback) {
                                        callback.onResult(resultCode,bmp);
                                    }
                                }
                            });
                        }
                        catch(Exception e) {
                            LogUtil.debug(TAG, "decode fail",e);
                            if (null != callback) {
                                callback.onResult(-1, null);
                            }
                        }
                    }
                });
            }
        });
        // Each width and height reported by the UI is forwarded to the token source; with null
        // params the sizes are dropped.
        UiConfig.getInstance().setContainerSizeListener(new UiConfig.ContainerSizeListener() {
            @Override
            public void onContainerSize(int width, int height) {
                if (null != params) {
                    params.setContainerSize(width,height);
                }
            }
        });
    }

    /**
     * Keys are "appId" and "appToken"; this bundle is the one given to the dispatcher, the session
     * factory and each created ad object.
     */
    private Bundle buildInitBundle() {
        Bundle b = new Bundle();
        b.putString("appId",appId);
        b.putString("appToken",appToken);
        return b;
    }

    /**
     * Reports whether init has succeeded (and destroy has not run since).
     */
    @Override
    public InitResult getStatus(Context context) {
        return new InitResult(initialized.get(), initialized.get() ? "" : "not initialized");
    }

    /**
     * Checks run in order: init flag, activity, then ad context; any failure logs and returns
     * null. The ad object gets a fresh AdManager built from the application context rather than
     * the activity.
     */
    @Override
    public IBannerAd createBannerAd(Activity activity, String placeID, String desc,
                                                final boolean autoReport, AdSizeInfo sizeInfo,
                                                AdRequestParams params) {
        LogUtil.debug(TAG, "createBannerAd "+placeID);
        if (!initialized.get()) {
            LogUtil.e(TAG, "create banner but no init");
            return null;
        }
        if (null == activity) {
            LogUtil.e(TAG, "create banner but null context");
            return null;
        }
        AdManager ctx = getAdContext(activity.getApplicationContext());
        if (null == ctx) {
            LogUtil.e(TAG, "create banner but null ad context");
            return null;
        }
        return new BannerAd(ctx, params, placeID, targetSelector, initBundle, adSettings.getSettings(), tokenSource, callback);
    }

    /**
     * Always returns null; this provider creates no splash ads.
     */
    @Override
    public SplashAd createSplashAd(Context context, String posId, String desc,
                                                SplashAdListener adListener) {
        return null;
    }

    /**
     * Unlike the other create methods, the null activity check comes before the init check, and no
     * AdManager is needed; the proxy receives the application context, not the activity.
     */
    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String posId, String desc,
                                                      AdConfig adConfig,
                                                      InterstitialAdListener adListener) {
        LogUtil.debug(TAG, "createInterstitialAd "+posId);
        if (null == activity) {
            LogUtil.e(TAG, "create inter but null act");
            return null;
        }
        if (!initialized.get()) {
            LogUtil.e(TAG, "create inter but no init");
            return null;
        }
        return new InterstitialAdProxy(activity.getApplicationContext(),adListener, posId, targetSelector, initBundle, adSettings.getSettings(), tokenSource, callback);
    }

    /**
     * Always returns null, like createSplashAd.
     */
    @Override
    public InterstitialVideoAd createInterstitialVideoAd(Activity activity, String posId, String desc,
                                                  boolean autoReport, InterstitialVideoAdListener listener) {
        return null;
    }

    /**
     * The context must be an Activity, since the proxy is built with the activity itself; an
     * application context or any other Context gives null.
     */
    @Override
    public RewardVideoAd createRewardVideoAd(Context context, String posId, String desc, final boolean autoDownload,
                                                RewardVideoAdListener listener) {
        LogUtil.debug(TAG, "createRewardVideoAd "+posId+","+context);
        if (!initialized.get()) {
            LogUtil.e(TAG, "create reward but no init");
            return null;
        }
        if (null == context) {
            LogUtil.e(TAG, "create reward but null act");
            return null;
        }
        if (!(context instanceof Activity)) {
            LogUtil.e(TAG, "create reward but not activity");
            return null;
        }
        return new RewardVideoAdProxy((Activity) context, listener, posId, targetSelector, initBundle, adSettings.getSettings(), tokenSource, callback);
    }

    /**
     * Always returns null; no draw video ads are created here.
     */
    @Override
    public DrawVideoAd createDrawVideoAd(Activity activity, String posId, String desc,
                                                   FeedAdParams adParams, FeedAdListener listener) {
        return null;
    }

    /**
     * Always returns null; no feed ads are created here.
     */
    @Override
    public FeedAd createFeedAd(Context context, String posId, String desc, FeedAdParams adParams,
                                                       FeedAdListener listener) {
        return null;
    }

    /**
     * Same guard order as createBannerAd; the returned loader is built with the listener and the
     * shared init state.
     */
    @Override
    public NativeTempletAd createNativeTempletAd(Context context, NativeTempletType templateType,
                                                                      String posId, String desc, AdLoadListener adListener) {
        LogUtil.debug(TAG, "createNativeTempletAd "+posId+","+context);
        if (!initialized.get()) {
            LogUtil.e(TAG, "create NT but no init");
            return null;
        }
        if (null == context) {
            LogUtil.e(TAG, "create NT but null context");
            return null;
        }
        AdManager ctx = getAdContext(context.getApplicationContext());
        if (null == ctx) {
            LogUtil.e(TAG, "create banner but null ad context");
            return null;
        }
        // Written fully qualified because the imported NativeAdLoader is the IPC proxy class used
        // by createNativeAdvanceAd.
        return new com.ixtavio.mobad.nativead.loader.NativeAdLoader(ctx, adListener, posId, targetSelector, initBundle, adSettings.getSettings(), tokenSource, callback);
    }

    /**
     * Returns the imported IPC proxy NativeAdLoader, configured with config, after the same three
     * checks as createNativeTempletAd.
     */
    @Override
    public NativeAdvanceAd createNativeAdvanceAd(Context context, String posId, String desc, int nativeType,
                                                                   int orientation,
                                                                   NativeAdConfig config, PrivacyInfo privacyInfo) {
        LogUtil.debug(TAG, "createNativeAdvanceAd "+posId+","+context);
        if (!initialized.get()) {
            LogUtil.e(TAG, "create native but no init");
            return null;
        }
        if (null == context) {
            LogUtil.e(TAG, "create native but null context");
            return null;
        }
        AdManager ctx = this.getAdContext(context.getApplicationContext());
        if (null == ctx) {
            LogUtil.e(TAG, "create banner but null ad context");
            return null;
        }
        return new NativeAdLoader(ctx, config, posId, targetSelector,
                initBundle, adSettings.getSettings(), tokenSource, callback);
    }

    /**
     * Only the call that flips the flag from true to false releases the dispatcher and clears
     * AdsManager's cached package info, so repeated destroy calls do nothing; a later init
     * rebuilds selector and bundle.
     */
    @Override
    public void destroy() {
        if (initialized.compareAndSet(true, false)) {
             AdDispatcher.getInstance().release();
             AdsManager.getInstance().reset();
        }
    }

    /**
     * Builds a new AdManagerImpl on every call from the token source's app config (appId, channel,
     * version, extra) and init params; returns null when there is no app config or no context
     * service. The create methods call it only after init succeeded, and init fails when
     * tokenSource is null.
     */
    public AdManager getAdContext(Context context) {
        AdParams.AppConfig adConfig = tokenSource.getAppConfig();
        if (null == adConfig) {
            LogUtil.debug(TAG, "ad creator no init");
            return null;
        }
        if (null == contextService) {
            LogUtil.debug(TAG, "context service no init");
            return null;
        }
        return new AdManagerImpl(context,adConfig.appId,adConfig.channel,adConfig.version,adConfig.extra,tokenSource.getInitParams(), contextService);
    }
}
