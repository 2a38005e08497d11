/*
 * Wraps a kwad SDK reward video ad in the BaseRewardAd lifecycle. doLoad asks the loader for ads
 * with the configured scene and keeps the first result. It rejects an empty list, a null ad, or an
 * ecpm below the reporter's price threshold; otherwise it reports success and gives the base class
 * a Callable that binds the interaction listener. doShow then plays the stored ad on the stored
 * activity, and the listener turns playback, click, reward and dismiss events into reporter calls
 * and base notifications. notifyWin and notifyLoss pass bidding results to the loaded ad.
 */
package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.ad.reward.RewardAdParams;
import com.ixtavio.mobad.base.BaseRewardAd;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class KsRewardVideoAdAdapter extends BaseRewardAd {

    private Activity activity;
    private String posId;
    private KsVideoPlayConfig playConfig;
    private KsScene scene;
    private AdLoader loader;
    private boolean vertical;
    private AdReporter reporter;
    /**
     * Set by the load callback and cleared by destroy; getEcpm, notifyWin, notifyLoss and doShow
     * read it and skip or fall back when it is null.
     */
    private KsRewardVideoAd rewardAd;
    /**
     * Stored so that doShow reports against the latest request; the listener callbacks use their
     * own captured copy.
     */
    private String requestId;
    /**
     * Volatile because SDK click callbacks write it; it is false until the first click after
     * binding, so only that click is reported with the first-click flag true.
     */
    private volatile boolean rewardClicked = false;
    /**
     * doLoad resets this to 0, so a position set before doLoad is lost.
     */
    private int rewardPosition;

    public KsRewardVideoAdAdapter(final Activity activity,
                                  String posId,
                                  long configId,
                                  boolean isVertical,
                                  int producttype,
                                  RewardAdParams adParams,
                                  final AdReporter reporter) {
        super(producttype, adParams);
        this.activity = activity;
        this.posId = posId;
        this.vertical = isVertical;
        this.reporter = reporter;
        // Landscape display is the inverse of the vertical flag: isVertical=false gives
        // showLandscape(true).
        this.playConfig = new KsVideoPlayConfig.Builder().showLandscape(!isVertical).build();
        this.scene = new KsScene.Builder(configId).build();
        this.loader = KsAdLoaderFactory.create(this.reporter, AdRequestKeys.of(this.posId, Long.toString(configId)));
    }

    @Override
    protected boolean doLoad(String requestId) {
        this.requestId = requestId;
        this.reporter.onLoadStart();
        rewardPosition = 0;
        // The scene orientation is set again on every load, from the vertical flag given at
        // construction.
        int screenOrientation = vertical ? 1 : 2;
        scene.setScreenOrientation(screenOrientation);
        // Every duration reported for this load, including those inside bindRewardListener, is
        // measured from this instant.
        final long beginTime = SystemClock.elapsedRealtime();

        loader.load(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.info("KSRewardedVideoAd", "KSRewardedVideoAd onError msg=" + msg);
                // The raw SDK code is reported, while the base class receives the code as mapped
                // by KsErrorCodes.
                reporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - beginTime);
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code:" + code + ",msg:" + msg);
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                LogUtil.info("KSRewardedVideoAd", "KSRewardedVideoAd onRewardVideoAdLoad");
                // A result that arrives in state 5 is dropped without reporting either success or
                // failure.
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onAdLoaded ks RewardAd destroy");
                    return;
                }
                if (null == list || list.isEmpty()) {
                    reporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - beginTime);
                    notifyLoadFailed(10004, "ks Reward load null");
                    LogUtil.debug("KSRewardedVideoAd", "ks Reward load null");
                    return;
                }

                // Only the first ad in the list is used; any others are ignored.
                rewardAd = list.get(0);
                if (null == rewardAd) {
                    reporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - beginTime);
                    notifyLoadFailed(10004, "ks reward load null");
                    LogUtil.debug("KSRewardedVideoAd", "ksRewardVideoAd is null");
                    return;
                }

                long priceThreshold = reporter.getPriceThreshold();
                // A threshold of 0 or less turns the check off. Otherwise the ad is rejected when
                // the threshold is strictly above getEcpm, which now reads the just-stored
                // rewardAd: threshold 500 with ecpm 400 fails, and with ecpm 500 it passes.
                if (priceThreshold > 0 && priceThreshold > getEcpm()) {
                    Map<String, String> extra = new HashMap<>();
                    extra.put("isBiddingSucWithThreshold", String.valueOf(false));
                    reporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - beginTime, extra);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("KSRewardedVideoAd", "price is lower than threshold");
                    return;
                }

                reporter.reportLoadSuccess(posId, requestId, SystemClock.elapsedRealtime() - beginTime, getEcpm());
                // The listener is bound only when the base class invokes this Callable, not during
                // the load callback itself.
                notifyLoadSuccess(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Reads the rewardAd field at the moment the Callable runs, not a captured
                        // local.
                        bindRewardListener(rewardAd, requestId, beginTime);
                        return true;
                    }
                });
            }
        });
        // The result of the load arrives through the listener, not through this return value.
        return true;
    }

    /**
     * 激励视频绑定外部交互监听器
     *
     * @param ksRewardVideoAd
     */
    private void bindRewardListener(KsRewardVideoAd ksRewardVideoAd, final String requestId, final long loadTime) {
        // A null ad at bind time is reported as a load failure, timed from the original load start
        // passed in as loadTime.
        if (null == ksRewardVideoAd) {
            reporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - loadTime);
            notifyLoadFailed(10004, "ks reward load null");
            LogUtil.debug("KSRewardedVideoAd", "ksRewardVideoAd is null");
            return;
        }
        if (getState() == 5) {
            LogUtil.debug("KSRewardedVideoAd", "ksRewardVideoAd destroy");
            return;
        }
        // Resetting here lets the first click on this ad be reported as first.
        rewardClicked = false;
        ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onAdClicked reward destroy");
                    return;
                }
                if (null == rewardAd) {
                    return;
                }
                // The transport params are built with a null view, because this adapter holds no
                // host view.
                reporter.reportClick(posId, requestId, "", !rewardClicked, AdExposureUtil.buildTransportParams(null));
                rewardClicked = true;
                notifyAdClick();
            }

            @Override
            public void onPageDismiss() {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onPageDismiss reward destroy");
                    return;
                }
                reporter.reportClose(posId, requestId);
                // On dismissal the close is reported first, then the base is notified of video
                // close with 0 and then of the general close.
                notifyVideoClose(0L);
                notifyClose();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onVideoPlayError reward destroy");
                    return;
                }
                // The SDK's code and extra values are not passed on; the base receives a fixed
                // message.
                notifyVideoError("ks, unknown play error");
            }

            @Override
            public void onVideoPlayEnd() {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onVideoPlayEnd reward destroy");
                    return;
                }
                notifyVideoComplete();
            }

            @Override
            public void onVideoSkipToEnd(long duration) {
            }

            @Override
            public void onVideoPlayStart() {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onVideoPlayStart reward destroy");
                    return;
                }
                // The show is always reported with the first-show flag true and the current
                // rewardPosition, and exposure is notified before video start.
                reporter.reportShow(posId, requestId, true, rewardPosition, AdExposureUtil.buildTransportParams(null));
                notifyExpose();
                notifyVideoStart();
            }

            @Override
            public void onRewardVerify() {
                if (getState() == 5) {
                    LogUtil.debug("KSRewardedVideoAd", "onRewardVerify reward destroy");
                    return;
                }
                reporter.reportReward(posId, requestId);
                notifyReward(new Object[0]);
            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {
            }

            @Override
            public void onExtraRewardVerify(int extraRewardType) {
            }
        });
    }

    @Override
    protected boolean doShow(boolean isResume) {
        LogUtil.info("KSRewardedVideoAd", "doShow()");
        // The show is reported before the checks below, and doShow returns true whether or not the
        // ad plays.
        ShowReportHelper.reportShow(reporter, posId, requestId);
        // activityState is true when the activity is null, finishing or destroyed; the ternary
        // inverts the usability check, so the ad plays only when this is false.
        final boolean activityState = null != activity && !activity.isFinishing()
                && !activity.isDestroyed() ? false : true;
        if (null != rewardAd && !activityState) {
            rewardAd.showRewardVideoAd(activity, playConfig);
        } else {
            LogUtil.debug("KSRewardedVideoAd", "doShow() but RewardVideoAd or Activity is null");
        }
        return true;
    }

    @Override
    public void destroy() {
        // Clearing activity and rewardAd after super.destroy makes a later doShow log and skip,
        // and makes getEcpm fall back to the base value.
        super.destroy();
        activity = null;
        rewardAd = null;
    }

    @Override
    public boolean isReady() {
        // Ready only when the base state is 2.
        return getState() == 2;
    }

    @Override
    public void notifyWin(int winEcpm) {
        KsRewardVideoAd ad = this.rewardAd;
        if (null != ad) {
            // Sends the ad's own ecpm along with the winning price.
            ad.setBidEcpm(ad.getECPM(), winEcpm);
        }
    }

    @Override
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
        KsRewardVideoAd ad = this.rewardAd;
        if (null != ad) {
            // adnId is mapped by KsErrorCodes, and the reason carries winPrice as winEcpm, so a
            // winPrice of 800 gives winEcpm 800.
            ad.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getEcpm() {
        KsRewardVideoAd ad = this.rewardAd;
        // Before any ad is loaded, or after destroy, the base class's ecpm is used.
        int ecpm = null == ad ? super.getEcpm() : ad.getECPM();
        LogUtil.info("KSRewardedVideoAd", "KsRewardVideoAd ecpm:" + ecpm);
        return ecpm;
    }

    @Override
    public void setPosition(int rewardPosition) {
        this.rewardPosition = rewardPosition;
    }
}
