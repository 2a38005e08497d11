/*
 * Loads a TikTok SDK full-screen video ad and shows it as an interstitial. doLoad saves the trace
 * id as requestId, resets displayMode and uses ConditionWaiter to wait for SDK init or state 5. It
 * then calls loadVideoAd and reports a request of type 3. A non-null response that passes the VIP
 * and price checks goes to bindAdListener, which posts to the main thread and calls notifyLoaded
 * with a Callable. That Callable attaches the interaction listener and stores the ad in
 * fullScreenAd. doShow, getEcpm, notifyWin and notifyLoss all act on that stored field, which only
 * the Callable sets and release clears.
 */
package com.ixtavio.mobad.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.banner.AdErrorUtil;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.task.ConditionWaiter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TikTokInterstitialVideoAd extends BaseInterstitialAd {
    private TikTokAdLoader adLoader;
    private Context appContext;
    private String appId;
    private String codeId;
    /**
     * Also passed to the base class; kept here so onVideoComplete can be forwarded, and set to
     * null by release.
     */
    private InterstitialAdListener callback;
    /**
     * Posts click notifications to the main thread.
     */
    private Handler mainHandler;
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * Trace id of the latest doLoad, used by the show report in doShow.
     */
    private String requestId;
    /**
     * Set once the first bar click of the bound ad is reported, so the report can tell the first
     * click from repeats; reset when the listener is attached.
     */
    private boolean barClicked = false;
    /**
     * Chooses the slot orientation: 1 when true, 2 otherwise.
     */
    private final boolean portrait;
    /**
     * Display mode sent with each show report.
     */
    private int displayMode;
    private AdReporter adReporter;

    /**
     * Only the activity's application context is kept, not the activity itself.
     */
    public TikTokInterstitialVideoAd(Activity activity, String appId, String codeId, boolean portrait, int type,
                                     TikTokAdLoader adLoader, InterstitialAdListener callback, AdReporter adReporter) {

        super(type, callback);
        this.appContext = activity.getApplicationContext();
        this.adReporter = adReporter;
        this.appId = appId;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adLoader = adLoader;
        this.callback = callback;

        this.mainHandler = new Handler(appContext.getMainLooper());
    }

    @Override
    protected boolean doLoad(final String traceId) {
        this.requestId = traceId;
        adReporter.onLoadStart();
        // Display mode is reset on every load. A later setShowType call changes the value that
        // onAdShow reports.
        this.displayMode = 0;
        ConditionWaiter.waitFor(600L, 10, new ConditionWaiter.Condition() {
            @Override
            public boolean isReady() {
                return TikTokInitChecker.isInitialized(adReporter, TikTokKeyBuilder.build(appId, codeId));
            }

            @Override
            public boolean isCancelled() {
                return getState() == 5;
            }
        }, new Runnable() {
            @Override
            public void run() {

                // loadVideoAd repeats the init check itself. If the runnable runs before init, the load
                // is reported with -20001 and fails. The request report for type 3 follows the
                // load call.
                loadVideoAd(traceId);
                adReporter.reportRequest(appContext, appId, 3);
            }
        },true);
        return true;
    }

    private void loadVideoAd(final String traceId) {

        // If the SDK is still not initialised, the failure is reported as -20001 with zero elapsed
        // time, and listeners receive -1.
        if (!TikTokInitChecker.isInitialized(adReporter, TikTokKeyBuilder.build(appId, codeId))) {
            adReporter.reportLoadFail(appId, traceId, -20001, 0L);
            notifyLoadFailed(-1, "tt error not init");
            return;
        }

        // The image size is fixed at 1080 by 1920 whatever the orientation.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(portrait ? 1 : 2)
                .build();

        final long startTime = SystemClock.elapsedRealtime();

        adLoader.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String msg) {
                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onError msg=" + msg);
                adReporter.reportLoadFail(appId, traceId, code, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFailed(TikTokErrorMapper.mapErrorCode(code), "tt error:" + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onFullScreenVideoAdLoad");

                // A null ad is reported as -20000 before the VIP check, so it counts as a null
                // response even when VIP is on.
                if (null == ttFullScreenVideoAd) {
                    adReporter.reportLoadFail(appId, traceId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(-1, "tt error with null response");
                    return;
                }
                // When VIP is on, a loaded ad is discarded and reported as failure -1 with a VIP
                // event.
                if (adReporter.isVipEnabled(3)) {
                    adReporter.reportLoadFail(appId, traceId, -1, SystemClock.elapsedRealtime() - startTime);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(appId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTInterstitialVideoAd", "vip is enable");
                    return;
                }

                long threshold = adReporter.getPriceThreshold();
                // The comparison is strict and a threshold of zero or less turns the check off.
                // With a threshold of 300, a price of 250 fails with -1 and the threshold flag,
                // while a price of exactly 300 passes.
                if (threshold > 0 && threshold > TikTokBiddingUtils.getPrice(ttFullScreenVideoAd)) {

                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("isBiddingSucWithThreshold", String.valueOf(false));
                    adReporter.reportLoadFail(appId, traceId, -1, SystemClock.elapsedRealtime() - startTime, extras);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTInterstitialVideoAd", "price is lower than threshold");
                } else {
                    // Success is reported before binding; listeners hear about the load only after
                    // the post in bindAdListener has run on the main thread.
                    adReporter.reportLoadSuccess(appId, traceId, SystemClock.elapsedRealtime() - startTime, TikTokBiddingUtils.getPrice(ttFullScreenVideoAd));
                    bindAdListener(ttFullScreenVideoAd, traceId);
                }
            }

            // The cache callbacks only log, so the loaded notification never waits for the video
            // to be cached.
            @Override
            public void onFullScreenVideoCached() {
                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onFullScreenVideoCached");
            }
        });
    }

    private void bindAdListener(final TTFullScreenVideoAd ttFullScreenVideoAd, final String traceId) {
        // A new handler on the same main looper as mainHandler runs the binding on the main
        // thread.
        Handler handler = new Handler(appContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyLoaded(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Reset for each bind so the first bar click of this ad is reported as a
                        // first click.
                        barClicked = false;
                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onAdShow");
                                // displayMode is read at show time, so the value reported is the
                                // latest one set before the ad appears; no view is passed for the
                                // view info.
                                adReporter.reportShow(appId, traceId, true, displayMode, AdErrorUtil.getViewInfo((View) null));
                                notifyExposure();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onAdVideoBarClick");
                                // Reads the field rather than the captured ad, so once release has
                                // cleared it or the ad is destroyed, clicks are neither reported
                                // nor forwarded.
                                TTFullScreenVideoAd ad = fullScreenAd;
                                if (getState() != 5 && null != ad) {
                                    // !barClicked is true only for the first click; later clicks
                                    // are reported with false.
                                    adReporter.reportClick(appId, traceId, TikTokClickTypeMapper.mapInteractionType(ad.getInteractionType()), !barClicked, AdErrorUtil.getViewInfo((View) null));
                                    barClicked = true;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyClick();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAdClose() {
                                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onAdClose");
                                // The close is reported and notified with no state check, even
                                // after destroy.
                                adReporter.reportClose(appId, traceId);
                                notifyClose();
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onVideoComplete");
                                // Forwarded only while the ad is not destroyed and release has not
                                // cleared the callback.
                                if (getState() != 5) {
                                    if (null != callback) {
                                        callback.onVideoComplete();
                                    }
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtil.debug("TTInterstitialVideoAd", "TTInterstitialVideoAd onSkippedVideo");
                            }
                        });

                        ttFullScreenVideoAd.setShowDownLoadBar(true);
                        // The ad is stored only after its listener is set, so any method that
                        // reads fullScreenAd gets a fully configured ad.
                        fullScreenAd = ttFullScreenVideoAd;

                        return true;
                    }
                });
            }
        });

    }

    @Override
    protected boolean doShow(Activity activity) {
        LogUtil.debug("TTInterstitialVideoAd", "doShow()");
        // The show report is sent before the null-activity check, so a call with a null activity
        // is still reported even though it shows nothing and returns false.
        ShowReportHelper.reportShow(adReporter, appId, requestId);
        if (null == activity) {
            LogUtil.debug("TTInterstitialVideoAd", "doShow() but null activity");
            return false;
        }
        // Shows the ad stored by the Callable in bindAdListener on the given activity.
        fullScreenAd.showFullScreenVideoAd(activity);
        return true;
    }

    @Override
    public void release() {
        super.release();
        // After this, getEcpm, notifyWin and notifyLoss pass null to TikTokBiddingUtils.
        this.fullScreenAd = null;
        this.callback = null;
    }

    @Override
    public int getEcpm() {
        // The same price the threshold check used during loading.
        return TikTokBiddingUtils.getPrice(this.fullScreenAd);
    }

    @Override
    public void notifyWin(int firstPrice) {
        // firstPrice is not passed on; only the stored ad goes to sendWin.
        TikTokBiddingUtils.sendWin(this.fullScreenAd);
    }

    @Override
    public void notifyLoss(int firstPrice, String nurl, int reason) {
        // Sends the loss for the stored ad together with firstPrice.
        TikTokBiddingUtils.sendLoss(this.fullScreenAd, firstPrice);
    }

    @Override
    public void setShowType(int displayMode) {
        // Takes effect only until the next doLoad, which resets the mode to 0.
        this.displayMode = displayMode;
    }
}
