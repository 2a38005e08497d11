/*
 * Loads a full-screen TikTok splash ad and shows it inside a RelativeLayout returned by getAdView,
 * following the BaseSplashAd load and notify cycle. The constructor measures the screen once and
 * builds the single AdSlot that every load reuses. doLoad loads right away, or, while the SDK is
 * not initialized, first polls for up to 600 ms on a pool thread. loadSplash then requests the ad
 * on a pool thread with the timeout from splashParams. A rendered ad must pass null, VIP and
 * price-threshold checks before it is stored as splashAd, reported as loaded, given its show,
 * click and close listener, and placed in the container under a logo. Callbacks do nothing once
 * the base state is 5, and the ecpm and bidding calls read splashAd.
 */
package com.ixtavio.mobad.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.banner.AdErrorUtil;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseSplashAd;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.common.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TTSplashAd extends BaseSplashAd implements com.ixtavio.mobad.ad.splash.SplashAd {

    private static final String TAG = "TTSplashAd";

    private Context appContext;
    /**
     * destroy sets this to null while pool threads and SDK callbacks may still read it, hence the
     * null checks before use.
     */
    private volatile RelativeLayout splashContainer;
    private com.ixtavio.mobad.ad.splash.SplashAdListener adListener;
    private TikTokAdLoader adLoader;
    /**
     * First-time flags for the show and click reports; reset on each successful load, so each new
     * ad's first show and first click count as first.
     */
    private boolean shown = false;
    private boolean clicked = false;
    /**
     * Built once in the constructor and reused for every load.
     */
    private AdSlot adSlot;
    private com.ixtavio.mobad.ad.report.AdReporter reporter;
    private String placementId;
    /**
     * Set by setPosition, cleared to 0 at the start of each doLoad, and sent with the show report.
     */
    private int bidPrice;
    private String codeIdRaw;

    /**
     * Cleared when a load starts and set only once a rendered ad passes every check, so the
     * bidding calls never see a rejected ad.
     */
    private volatile CSJSplashAd splashAd;

    private Handler handler;
    private com.ixtavio.mobad.ad.splash.SplashAdParams splashParams;

    public TTSplashAd(Context context, String placementId, String codeIdRaw,
                      boolean isBottomAreaNeeded, com.ixtavio.mobad.ad.splash.SplashAdParams splashParams,
                      TikTokAdLoader adLoader,
                      com.ixtavio.mobad.ad.splash.SplashAdListener listener,
                      com.ixtavio.mobad.ad.report.AdReporter reporter) {
        super(listener);
        this.appContext = context.getApplicationContext();
        this.reporter = reporter;
        this.placementId = placementId;

        splashContainer = new RelativeLayout(appContext);
        this.adLoader = adLoader;

        adListener = listener;
        this.codeIdRaw = codeIdRaw;

        handler =  new Handler(appContext.getMainLooper());

        int imageWidth;
        int imageHeight;
        ScreenUtil.init(appContext);
        // Falls back to 1080 by 1920 when the screen helper reports a non-positive size.
        imageWidth = ScreenUtil.getSplashWidth(appContext,isBottomAreaNeeded) <= 0 ? 1080 : ScreenUtil.getSplashWidth(appContext,isBottomAreaNeeded);
        imageHeight = ScreenUtil.getSplashHeight(appContext,isBottomAreaNeeded) <= 0 ? 1920 : ScreenUtil.getSplashHeight(appContext,isBottomAreaNeeded);
        //需要底部区域时，图片高度扣除按图片宽度比例计算的底部区域高度
        if( isBottomAreaNeeded && (null != splashParams && null != splashParams.bottomArea )) {
            // With a width of 1080 this subtracts (int)(1080 * 0.3778 + 0.5) = 409, so a height of
            // 1920 becomes 1511.
            imageHeight = imageHeight - (int) (imageWidth * 0.3778f + 0.5f);
        }

        // The image size is in pixels, and the express view size is the same adjusted size
        // converted to dp.
        adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setExpressViewAcceptedSize(ScreenUtil.pxToDp(appContext,imageWidth), ScreenUtil.pxToDp(appContext,imageHeight))
                .setCodeId(codeIdRaw)
                .setOrientation(isBottomAreaNeeded ? 1 : 2)
                .build();

        this.splashParams = splashParams;
    }

    /**
     * Replaces any earlier content with the ad view filling the container, then overlays the logo
     * at the top left: 26x12 dp with 40 px margins.
     */
    private void showSplash(View view) {
        if (null == splashContainer) {
            return;
        }
        // Copied to a local after the null check so every later line here uses that same
        // reference.
        RelativeLayout container = splashContainer;
        removeContainerViews();
        container.setBackgroundColor(16777215);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View logoView = createLogoView();
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(appContext, 26.0F), ScreenUtil.dp2px(appContext, 12.0F));
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoLp.topMargin = 40;
        logoLp.leftMargin = 40;
        container.addView(logoView, logoLp);
    }

    /**
     * Builds a text-less TextView with 2 dp padding whose background is the bundled logo image.
     */
    private View createLogoView() {
        Context ctx = appContext;
        TextView tv = new TextView(ctx);
        int margin = ScreenUtil.dp2px(ctx, 2.0F);
        tv.setPadding(margin, margin, margin, margin);
        ViewUtil.setBackground(tv, com.ixtavio.cmn.an.res.asset.AssetUtil.loadImage(ctx, "opos-splash-ad-logo.png"));
        return tv;
    }

    private void removeContainerViews() {
        if (null != splashContainer) {
            splashContainer.removeAllViews();
        }
    }

    @Override
    public void destroy() {
        // Calls super first, then drops the loader, views, listener and params; a pending load
        // sees the null adLoader and returns without requesting.
        super.destroy();
        adLoader = null;
        removeContainerViews();
        splashContainer = null;
        adListener = null;
        splashParams = null;
    }

    @Override
    public View getAdView() {
        return splashContainer;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public View getExtraView() {
        return null;
    }

    @Override
    public boolean hasExtraView() {
        return false;
    }

    @Override
    protected boolean doLoad(final String requestId) {
        reporter.onLoadStart();
        // Clears any price set for a previous load.
        bidPrice = 0;
        if (!TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(placementId, codeIdRaw))) {
            LogUtil.debug(TAG, "TTSplashAd splash but not init delay");
            // Polling sleeps, so it runs on a pool thread instead of the caller's.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    retryLoad(600L, requestId);
                }
            });
        } else {
            loadSplash(requestId);
        }
        return true;
    }

    /**
     * Polls the SDK init check up to 10 times within about maxDelayMs, then calls loadSplash
     * whether init succeeded or not; loadSplash checks again and reports the failure. It returns
     * with no report at state 5, and does nothing when maxDelayMs is not positive.
     */
    private void retryLoad(long maxDelayMs, String requestId) {
        int i;
        long start = SystemClock.elapsedRealtime();
        if (maxDelayMs > 0) {
            for (i = 0 ; i < 10 ; i++) {
                if (TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(placementId, codeIdRaw))) {
                    LogUtil.debug(TAG, "TTSplashAd loadSplashAd success " + i);
                    break;
                }

                if (getState() == 5) {
                    LogUtil.debug(TAG, "TTSplashAd has destroyed");
                    return;
                }

                long delay = maxDelayMs - (SystemClock.elapsedRealtime() - start);
                // Spreads the remaining time over the remaining tries: with 600 ms at try 0 this
                // sleeps 60 ms, and with 540 ms left at try 1 it sleeps 540 / 9 = 60 ms.
                delay = (int) delay / (10 - i);
                if(delay <= 0){
                    break;
                }
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    LogUtil.debug(TAG, "sleep timeout", e);
                }
            }
            LogUtil.debug(TAG, "TTSplashAd retry count = " + i);
            loadSplash(requestId);
        }
    }

    private void loadSplash(final String requestId) {
        // Keeps the ecpm and bidding calls from reading the previous load's ad while this one is
        // pending.
        splashAd = null;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "loadSplashAd start");
                // Checked again because retryLoad may hand over before the SDK is ready.
                if (!TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(placementId, codeIdRaw))) {
                    reporter.reportLoadFail(placementId, requestId, -20001, 0L);
                    notifyLoadFailed(-1, "tt error not init");
                    return;
                }

                if (getState() == 5 || null == adLoader) {
                    LogUtil.debug(TAG, "TTSplashAd has destroyed = " + adLoader);
                    return;
                }

                LogUtil.debug(TAG, "do load splash");

                // Without splash params there is no timeout to load with: the load fails.
                if (null == splashParams) {
                    reporter.reportLoadFail(placementId, requestId, -1, 0L);
                    notifyLoadFailed(-1, "tt splash params null");
                    return;
                }
                // The timeout is truncated to int and passed to the loader with the listener
                // below.
                int timeout = (int) splashParams.timeout;
                final long dataStart = SystemClock.elapsedRealtime();

                adLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                        LogUtil.debug(TAG, "TTSplashAd onSplashLoadSuccess");
                        if (getState() == 5) {
                            LogUtil.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
                            return;
                        }

                        if (null == csjSplashAd) {
                            reporter.reportLoadFail(placementId, requestId, 10004, SystemClock.elapsedRealtime() - dataStart);
                            notifyLoadFailed(10004, "tt Splash ad load null");
                            LogUtil.info(TAG, "TTSplashAd csjSplashAd load null");
                            return;
                        }
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        onLoadError(csjAdError, requestId, dataStart);
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                        LogUtil.debug(TAG, "TTSplashAd onSplashRenderSuccess");
                        if (getState() == 5) {
                            LogUtil.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
                            return;
                        }

                        if (null == csjSplashAd) {
                            reporter.reportLoadFail(placementId, requestId, 10004, SystemClock.elapsedRealtime() - dataStart);
                            notifyLoadFailed(10004, "tt Splash ad load null");
                            LogUtil.info(TAG, "TTSplashAd csjSplashAd load null");
                            return;
                        }

                        final View splashView = csjSplashAd.getSplashView();
                        if (null == splashView) {
                            reporter.reportLoadFail(placementId, requestId, 10004, SystemClock.elapsedRealtime() - dataStart);
                            notifyLoadFailed(10004, "TTSplashAd splashView is empty");
                            LogUtil.info(TAG, "TTSplashAd splashView load null");
                            return;
                        }

                        // With VIP enabled the rendered ad is dropped: a -1 failure and a VIP
                        // event are reported instead of a load.
                        if (reporter.isVipEnabled(1)) {
                            reporter.reportLoadFail(placementId, requestId, -1, SystemClock.elapsedRealtime() - dataStart);
                            reporter.reportEvent("event_vip_exercise", AdEventParams.build(placementId));
                            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                            LogUtil.info(TAG, "vip is enable");
                            return;
                        }
                        long threshold = reporter.getPriceThreshold();
                        // A positive threshold rejects cheaper ads: a threshold of 500 against a
                        // price of 300 fails the load, and a threshold of 0 turns the check off.
                        if(threshold > 0 && threshold > TikTokBiddingUtils.getPrice(csjSplashAd)){
                            Map mapExt = new HashMap();
                            mapExt.put("isBiddingSucWithThreshold", String.valueOf(false));
                            reporter.reportLoadFail(placementId, requestId, -1, SystemClock.elapsedRealtime() - dataStart, mapExt);
                            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                            LogUtil.info(TAG, "price is lower than threshold");
                            return;
                        }

                        // Stored first, so the listener told of the load reads this ad's ecpm.
                        splashAd = csjSplashAd;
                        notifyLoadSuccess(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                return true;
                            }
                        });
                        clicked = false;
                        shown = false;
                        reporter.reportLoadSuccess(placementId, requestId, SystemClock.elapsedRealtime() - dataStart, TikTokBiddingUtils.getPrice(csjSplashAd));
                        // The show, click and close listener is attached before the view enters
                        // the container.
                        bindSplashListener(csjSplashAd, requestId);

                        showSplash(splashView);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        onLoadError(csjAdError, requestId, dataStart);
                    }
                }, timeout);
                // Reported once for each loadSplash run that reaches the loader.
                reporter.reportRequest(appContext, placementId, 1);
            }
        });
    }

    /**
     * Shared by load and render failures. A null error goes to the reporter as -20002 but to the
     * listeners as -1; otherwise the reporter gets the raw SDK code and the listeners the mapped
     * one.
     */
    private void onLoadError(CSJAdError csjAdError, String requestId, long dataStart) {
        if (getState() == 5) {
            LogUtil.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
            return;
        }
        if (null == csjAdError) {
            LogUtil.debug(TAG, "TTSplashAd csjAdError is null");
            reporter.reportLoadFail(placementId, requestId, -20002, SystemClock.elapsedRealtime() - dataStart);
            notifyLoadFailed(-1, "tt, error:" + -20002 + ",msg: csjAdError is null");
        } else {
            LogUtil.debug(TAG, "TTSplashAd LoadFail msg=" + csjAdError.getMsg());
            reporter.reportLoadFail(placementId, requestId, csjAdError.getCode(), SystemClock.elapsedRealtime() - dataStart);
            notifyLoadFailed(TikTokErrorMapper.mapErrorCode(csjAdError.getCode()), "tt, error:" + csjAdError.getCode() + ",msg:" + csjAdError.getMsg());
        }
    }

    private void bindSplashListener(CSJSplashAd csjSplashAd, final String requestId) {
        if (null == csjSplashAd) {
            LogUtil.debug(TAG, "TTSplashAd csjSplashAd is null");
            return;
        }

        csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener(){

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                if (getState() == 5) {
                    LogUtil.debug(TAG, "TTSplashAd onAdShow is destroy");
                    return;
                }
                LogUtil.debug(TAG,"TTSplashAd onAdShow");
                //上报onAdShow
                reporter.reportShow(placementId, requestId, !shown, bidPrice, AdErrorUtil.getViewInfo(splashContainer));
                shown = true;

                notifyShow("");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if (getState() == 5) {
                    LogUtil.debug(TAG, "TTSplashAd onAdClicked is destroy");
                    return;
                }

                if (null == csjSplashAd) {
                    LogUtil.debug(TAG,"TTSplashAd onAdClicked csjSplashAd is null");
                    return;
                }

                LogUtil.debug(TAG,"TTSplashAd onAdClicked");
                //上报点击
                reporter.reportClick(placementId, requestId, TikTokClickTypeMapper.mapInteractionType(csjSplashAd.getInteractionType()), !clicked, ViewUtil.getClickInfo(splashContainer), AdErrorUtil.getViewInfo(splashContainer));
                clicked = true;

                notifyClick();
                //点击后延迟500ms再上报并转抛关闭
                MainThreadPoster.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delayed post runs, so destroying within the 500 ms
                        // suppresses this close.
                        if (getState() == 5) {
                            LogUtil.debug(TAG, "TTSplashAd to onAdClose is destroy");
                            return;
                        }
                        //上报onAdClose
                        reporter.reportClose(placementId, requestId);
                        notifyClose();
                    }
                }, 500);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closecode) {
                if (getState() == 5) {
                    LogUtil.debug(TAG, "TTSplashAd onSplashAdClose is destroy");
                    return;
                }
                //上报onAdClose
                reporter.reportClose(placementId, requestId);
                notifyClose();
            }
        });
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public int getEcpm() {
        // Price of the stored ad, which stays null from the start of a load until a rendered ad
        // passes every check.
        return TikTokBiddingUtils.getPrice(splashAd);
    }

    @Override
    public void notifyLoss(int win, String secPriceCur, int secPrice) {
        TikTokBiddingUtils.sendLoss(splashAd, win);
    }

    @Override
    public void notifyWin(int ecpm) {
        TikTokBiddingUtils.sendWin(splashAd);
    }

    @Override
    public void setPosition(int bidPrice) {
        // Despite the parameter name, this only stores the value later sent with the show report.
        this.bidPrice = bidPrice;
    }
}
