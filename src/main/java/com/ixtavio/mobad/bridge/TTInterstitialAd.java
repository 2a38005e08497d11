/*
 * Adapts a full-screen video ad to BaseInterstitialAd. doLoad waits for SDK initialization, then
 * loadFullScreenAd requests an ad in the activity's orientation. A loaded ad must pass a null
 * check, a VIP check and a floor price check before it is stored and reported as loaded. It is
 * then handed to the base class with a Callable that attaches the show listener, and doShow
 * displays the stored ad while that listener reports show, click and close events. State 5 from
 * getState stops the waiting and the event reporting, and release drops the activity and ad so
 * that a later load sends no request.
 */
package com.ixtavio.mobad.bridge;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.banner.AdErrorUtil;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.task.ConditionWaiter;
import com.ixtavio.mobad.common.util.MainThreadPoster;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * TT广告sdk的android端封装
 */
public class TTInterstitialAd extends BaseInterstitialAd {
    private Activity activity;
    private String posId;
    private TikTokAdLoader adLoader;
    private AdReporter reporter;
    /**
     * Request id from the latest doLoad; doShow and the VIP rejection path read it.
     */
    private String requestId;
    private TTFullScreenVideoAd fullScreenAd;
    private String codeId;
    /**
     * Set after the first reported click of a show, so only that click is flagged as first; showAd
     * resets it.
     */
    private volatile boolean interacted = false;
    /**
     * Reset to 0 on each load; setShowType can override it before the show is reported.
     */
    private int showSource;


    /**
     * templateId and adParams go to the base class; nothing loads until doLoad.
     */
    public TTInterstitialAd(Activity activity, String posId, String codeId, int templateId, TikTokAdLoader adLoader, AdParams adParams, AdReporter adReporter) {
        super(templateId, adParams);
        this.activity = activity;
        this.reporter = adReporter;
        this.posId = posId;
        this.codeId = codeId;
        this.adLoader = adLoader;
    }

    /**
     * Returns true at once; the outcome is reported later through notifyLoadFailed or notifyLoaded.
     */
    @Override
    protected boolean doLoad(final String requestId) {
        this.requestId = requestId;
        this.reporter.onLoadStart();
        showSource = 0;
        // Polls until initialization reports ready and stops early if the state reaches 5. The run
        // step then requests the ad and reports the request, passing 3.
        ConditionWaiter.waitFor(600, 10, new ConditionWaiter.Condition() {
            @Override
            public boolean isReady() {
                return TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(posId, codeId));
            }

            @Override
            public boolean isCancelled() {
                return getState() == 5;
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadFullScreenAd(requestId);
                reporter.reportRequest(activity, posId, 3);
            }
        }, true);
         return true;
    }

    private void loadFullScreenAd(final String requestId) {
        // activity is null after release(); nothing is reported in that case.
        if (this.activity == null) {
            LogUtil.debug("TTInterstitialAd", "activity is null");
            return;
        }
        //初始化后请求
        if (!TikTokInitChecker.isInitialized(this.reporter, TikTokKeyBuilder.build(posId, this.codeId))) {
            this.reporter.reportLoadFail(posId, requestId, -20001, 0);
            notifyLoadFailed(-1, "tt error not init");
            return;
        }

        // Only SCREEN_ORIENTATION_PORTRAIT maps to VERTICAL; every other requested orientation,
        // including unspecified, requests HORIZONTAL.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.codeId).setSupportDeepLink(true)
                .setOrientation(this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .build();

        // Start point for every duration reported by the callbacks below.
        final long startTime = SystemClock.elapsedRealtime();
        this.adLoader.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onError msg=" + msg);
                reporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - startTime);
                // The raw code goes to the reporter, and the mapped code goes to the base class.
                notifyLoadFailed(TikTokErrorMapper.mapErrorCode(code), "tt error:" + msg);
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onFullScreenVideoAdLoad");
                if (ad == null) {
                    reporter.reportLoadFail(posId, requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(-1, "tt error with null response");
                    return;
                }
                // With VIP enabled, a valid ad is reported as a load failure along with an extra
                // event, and fullScreenAd is left unchanged.
                if (reporter.isVipEnabled(3)) {
                    reporter.reportLoadFail(posId, TTInterstitialAd.this.requestId, -1, SystemClock.elapsedRealtime() - startTime);
                    reporter.reportEvent("event_vip_exercise", AdEventParams.build(posId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTInterstitialAd", "vip is enable");
                    return;
                }
                /**
                 * 底价拦截
                 * */
                long floorPrice = reporter.getPriceThreshold();
                // A floor of 0 or less disables the check. A floor of 500 against an ad price of
                // 300 rejects the ad, 300 against 500 passes, and equal values pass.
                if (floorPrice > 0 && floorPrice > TikTokBiddingUtils.getPrice(ad)) {
                    Map<String, String> extMap = new HashMap<>();
                    extMap.put("isBiddingSucWithThreshold", String.valueOf(false));
                    reporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startTime, extMap);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTInterstitialAd", "price is lower than threshold");
                    return;
                }
                reporter.reportLoadSuccess(posId, requestId, SystemClock.elapsedRealtime() - startTime, TikTokBiddingUtils.getPrice(ad));

                // Stored only after all filters pass, so getEcpm and the bidding calls see only
                // an accepted ad.
                fullScreenAd = ad;
                fullScreenAd.setShowDownLoadBar(true);
                // notifyLoaded runs on the main thread; its Callable attaches the interaction
                // listener through showAd for this ad and request id, then returns true.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoaded(new Callable() {
                            public Boolean prepare() throws Exception {
                                showAd(ad, requestId);
                                return true;
                            }

                            public Object call() throws Exception {
                                return this.prepare();
                            }
                        });
                    }
                });


            }
        });

    }


    /**
     * Skips when there is no ad or when the state is 5; otherwise it resets interacted and
     * attaches a listener whose reporting callbacks each stop once the state is 5.
     */
    private void showAd(TTFullScreenVideoAd ttFullScreenVideoAd, final String requestId) {
        if (ttFullScreenVideoAd == null) {
            LogUtil.info("TTInterstitialAd", "TTInterstitialAd is null");
            return;
        }
        // state 5 means the ad has been destroyed
        if (getState() == 5) {
            LogUtil.info("TTInterstitialAd", "TTInterstitialAd destroy");
            return;
        }
        interacted = false;
        final TTFullScreenVideoAd ad = ttFullScreenVideoAd;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                if (getState() == 5) {
                    return;
                }
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onAdShow");
                // showSource is whatever setShowType last set since the load, or 0.
                reporter.reportShow(posId, requestId, true, showSource, AdErrorUtil.getViewInfo((View) null));
                notifyExposure();
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onAdVideoBarClick");
                if (getState() == 5 || null == ad) {
                    return;
                }
                // !interacted flags only the first click after showAd as first; the ad's
                // interaction type is mapped to a click type.
                reporter.reportClick(posId, requestId, TikTokClickTypeMapper.mapInteractionType(ad.getInteractionType()), !interacted, AdErrorUtil.getViewInfo((View) null));
                interacted = true;
                notifyClick();
            }

            @Override
            public void onAdClose() {
                if (getState() == 5) {
                    return;
                }
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onAdClose");
                reporter.reportClose(posId, requestId);
                notifyClose();

            }

            @Override
            public void onVideoComplete() {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.debug("TTInterstitialAd", "TTInterstitialAd onSkippedVideo");
            }

        });
    }

    /**
     * The show attempt is reported before the activity is checked. Only a null, finishing or
     * destroyed activity returns false; a missing ad still returns true after logging.
     */
    @Override
    protected boolean doShow(Activity showActivity) {
        LogUtil.debug("TTInterstitialAd", "doShow()");
        ShowReportHelper.reportShow(reporter, posId, requestId);
        if (null == showActivity || showActivity.isFinishing() || showActivity.isDestroyed()) {
            LogUtil.debug("TTInterstitialAd", "doShow() but activity error");
            return false;
        }
        if (fullScreenAd != null) {
            fullScreenAd.showFullScreenVideoAd(showActivity);
        } else {
            LogUtil.debug("TTInterstitialAd", "doShow() but mTTInteractionAd is null");
        }
        return true;
    }

    /**
     * Base release runs first. Dropping activity makes later loadFullScreenAd calls return early,
     * and dropping the ad leaves getEcpm and the bidding calls with null.
     */
    @Override
    public void release() {
        super.release();
        activity = null;
        fullScreenAd = null;
    }

    @Override
    public int getEcpm() {
        // The price comes from the loaded ad, which is null before a successful load and after
        // release().
        return TikTokBiddingUtils.getPrice(fullScreenAd);
    }

    @Override
    public void notifyWin(int secondPrice) {
        // secondPrice is not forwarded; only the win is signaled on the held ad.
        TikTokBiddingUtils.sendWin(fullScreenAd);
    }

    @Override
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
        // Only winPrice reaches the SDK; lossReason and adnId are not used.
        TikTokBiddingUtils.sendLoss(fullScreenAd, winPrice);
    }

    @Override
    public void setShowType(int showType) {
        showSource = showType;
    }
}
