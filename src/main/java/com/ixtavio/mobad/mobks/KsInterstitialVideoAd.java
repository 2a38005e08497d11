/*
 * Wraps a Ks full-screen video ad as an interstitial for the base interstitial flow. doLoad starts
 * an async load through an AdLoader keyed by slot and scene, and the listener filters the result:
 * it drops it after destroy, fails on an empty list or VIP mode, and checks the price threshold.
 * On success it passes notifyLoaded a Callable that attaches the playback listener to the first
 * ad. doShow later plays that stored ad with a play config fixed at construction. notifyWin,
 * notifyLoss and getEcpm all read the same fullScreenAd field, so they only act between a
 * successful load and release.
 */
package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class KsInterstitialVideoAd extends BaseInterstitialAd {
    /**
     * portrait drives both the play config built in the constructor and the scene orientation set
     * on each load, so the two always agree.
     */
    private final boolean portrait;
    private AdLoader loader;
    private final KsVideoPlayConfig playConfig;
    /**
     * Holds the first ad of the latest load result; release sets it to null, after which doShow
     * returns false, getEcpm returns 0 and the win and loss hooks do nothing.
     */
    private KsFullScreenVideoAd fullScreenAd;
    private int videoPosition;
    private Context appContext;
    private KsScene scene;
    /**
     * Marks whether a click was already reported for the current ad, so only the first click
     * passes true to reportClick; each new load result resets it.
     */
    private boolean clicked = false;
    private AdReporter reporter;
    /**
     * Id of the latest load, kept because doShow reports against it after the load callbacks have
     * finished.
     */
    private String requestId;
    private String slotId;

    public KsInterstitialVideoAd(Activity activity, String posId, long scene, boolean portrait, int winNotifyPolicy, AdParams adParams, AdReporter reporter) {
        super(winNotifyPolicy, adParams);
        // Only the application context is stored from the activity; the activity itself is not
        // kept in any field.
        this.appContext = activity.getApplicationContext();
        this.reporter = reporter;
        this.slotId = posId;
        this.portrait = portrait;
        // For portrait=false the config is built with showLandscape(true), matching orientation 2
        // set on the scene in doLoad.
        this.playConfig = new KsVideoPlayConfig.Builder().showLandscape(!this.portrait).build();
        this.scene = new KsScene.Builder(scene).build();
        // The loader is keyed by slot id plus the scene id as a decimal string, e.g. scene 12345
        // gives "12345".
        this.loader = KsAdLoaderFactory.create(this.reporter, AdRequestKeys.of(this.slotId, Long.toString(scene)));
    }

    @Override
    protected boolean doLoad(String adId) {
        // doShow() reports with this id. Resetting videoPosition means exposures report 0 unless
        // setShowType is called after this load.
        this.requestId = adId;
        this.reporter.onLoadStart();
        this.videoPosition = 0;
        // 1 for portrait, 2 for landscape
        int orientation = 1;
        if (!this.portrait) {
            orientation = 2;
        }
        this.scene.setScreenOrientation(orientation);
        // Captured before the request so every report below carries the elapsed load time in
        // milliseconds from the monotonic clock.
        final long startTime = SystemClock.elapsedRealtime();
        // Copied to a final local so the callbacks keep this load's id even if a later doLoad
        // overwrites the field.
        final String requestId = adId;
        this.loader.load(this.scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.info("KSInterstitialVideoAd", "KSInterstitialVideoAd onError msg=" + msg);
                // The SDK error code goes to the reporter unchanged but is mapped through
                // KsErrorCodes before reaching notifyLoadFailed.
                KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, code, SystemClock.elapsedRealtime() - startTime);
                KsInterstitialVideoAd.this.notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =" + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                LogUtil.info("KSInterstitialVideoAd", "KSInterstitialVideoAd onFullScreenVideoAdLoad");
                // A result that arrives once getState() is 5 (logged as destroy) is dropped with
                // no report and no notify.
                if (KsInterstitialVideoAd.this.getState() == 5) {
                    LogUtil.debug("KSInterstitialVideoAd", "onAdLoaded ks InterstitialVideoAd destroy");
                } else if (adList == null || adList.isEmpty()) {
                    KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                    KsInterstitialVideoAd.this.notifyLoadFailed(10004, "ks InterstitialVideo load null");
                    LogUtil.debug("KSInterstitialVideoAd", "ks InterstitialVideo load null");
                } else {
                    // clicked is reset before the null check, so any non-empty result clears the
                    // first-click flag even if it then fails.
                    KsInterstitialVideoAd.this.clicked = false;
                    // Only the first ad of the list is used; the rest are ignored.
                    KsInterstitialVideoAd.this.fullScreenAd = adList.get(0);
                    if (KsInterstitialVideoAd.this.fullScreenAd == null) {
                        KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                        KsInterstitialVideoAd.this.notifyLoadFailed(10004, "ks InterstitialVideo load null");
                        LogUtil.debug("KSInterstitialVideoAd", "ks InterstitialVideo load null");
                        return;
                    }
                    // When isVipEnabled(3) is true a valid ad is still turned into a load failure
                    // with code -1, and a vip event is sent for this slot.
                    if (KsInterstitialVideoAd.this.reporter.isVipEnabled(3)) {
                        KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, -1, SystemClock.elapsedRealtime() - startTime);
                        KsInterstitialVideoAd.this.reporter.reportEvent("event_vip_exercise", AdEventParams.build(KsInterstitialVideoAd.this.slotId));
                        KsInterstitialVideoAd.this.notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                        LogUtil.debug("KSInterstitialVideoAd", "vip is enable");
                        return;
                    }
                    // For example threshold 0 accepts any price; threshold 500 with an ecpm of 300
                    // takes the else branch and reports -1 with isBiddingSucWithThreshold=false,
                    // while ecpm 600 succeeds. getEcpm reads the fullScreenAd set just above.
                    long threshold = KsInterstitialVideoAd.this.reporter.getPriceThreshold();
                    // the ad is rejected when a threshold is set and its price is below it
                    if (threshold <= 0 || threshold <= KsInterstitialVideoAd.this.getEcpm()) {
                        KsInterstitialVideoAd.this.reporter.reportLoadSuccess(KsInterstitialVideoAd.this.slotId, requestId, SystemClock.elapsedRealtime() - startTime, KsInterstitialVideoAd.this.getEcpm());
                        // The Callable is passed to notifyLoaded rather than run here; its call
                        // re-checks fullScreenAd, since release may have cleared it, then attaches
                        // the interaction listener with this load's id and start time.
                        KsInterstitialVideoAd.this.notifyLoaded(new Callable<Boolean>() {
                            public Boolean doLoad() throws Exception {
                                if (KsInterstitialVideoAd.this.fullScreenAd == null) {
                                    KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                                    KsInterstitialVideoAd.this.notifyLoadFailed(10004, "ks Interstitial video load null");
                                    return false;
                                }
                                KsInterstitialVideoAd.this.setupAdInteraction(KsInterstitialVideoAd.this.fullScreenAd, requestId, startTime);
                                return true;
                            }

                            @Override
                            public Boolean call() throws Exception {
                                return doLoad();
                            }
                        });
                    } else {
                        Map<String, String> failReason = new HashMap();
                        failReason.put("isBiddingSucWithThreshold", String.valueOf(false));
                        KsInterstitialVideoAd.this.reporter.reportLoadFail(KsInterstitialVideoAd.this.slotId, requestId, -1, SystemClock.elapsedRealtime() - startTime, failReason);
                        KsInterstitialVideoAd.this.notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                        LogUtil.debug("KSInterstitialVideoAd", "price is lower than threshold");
                    }
                }
            }

            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {
            }
        });
        // The request is reported with 3 after load is issued, and doLoad returns true whatever
        // the outcome, which arrives later through the listener.
        this.reporter.reportRequest(this.appContext, this.slotId, 3);
        return true;
    }

    /**
     * Attaches the playback listener. The click, dismiss, error and play-start callbacks each
     * return early when getState() is 5, and every report uses the requestId captured for the load
     * that produced this ad rather than the field.
     */
    private void setupAdInteraction(KsFullScreenVideoAd fullScreenAd, final String requestId, final long startTime) {
        if (fullScreenAd == null) {
            this.reporter.reportLoadFail(this.slotId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
            notifyLoadFailed(10004, "ks InterstitialVideo load null");
            LogUtil.debug("KSInterstitialVideoAd", "ks InterstitialVideo load null");
        } else if (getState() == 5) {
            LogUtil.debug("KSInterstitialVideoAd", "KSInterstitialVideoAd destroy");
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (KsInterstitialVideoAd.this.getState() == 5) {
                        LogUtil.debug("KSInterstitialVideoAd", "onAdClicked interstitial video destroy");
                        return;
                    }
                    // The fourth argument is true only for the first click since the last load
                    // result, so repeated clicks are still reported but flagged as not first.
                    KsInterstitialVideoAd.this.reporter.reportClick(KsInterstitialVideoAd.this.slotId, requestId, "", !KsInterstitialVideoAd.this.clicked, AdExposureUtil.buildTransportParams(null));
                    KsInterstitialVideoAd.this.clicked = true;
                    KsInterstitialVideoAd.this.notifyClick();
                }

                @Override
                public void onPageDismiss() {
                    if (KsInterstitialVideoAd.this.getState() == 5) {
                        LogUtil.debug("KSInterstitialVideoAd", "onPageDismiss interstitial video destroy");
                        return;
                    }
                    KsInterstitialVideoAd.this.reporter.reportClose(KsInterstitialVideoAd.this.slotId, requestId);
                    KsInterstitialVideoAd.this.notifyClose();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    if (KsInterstitialVideoAd.this.getState() == 5) {
                        LogUtil.debug("KSInterstitialVideoAd", "onVideoPlayError interstitial video destroy");
                        return;
                    }
                    KsInterstitialVideoAd.this.reporter.reportPlayError(KsInterstitialVideoAd.this.slotId, requestId, code, "");
                    // A playback error goes through notifyLoadFailed, the same path as a failed
                    // load, with the SDK code mapped through KsErrorCodes.
                    KsInterstitialVideoAd.this.notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =play error");
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtil.info("KSInterstitialVideoAd", "KSInterstitialVideoAd onVideoComplete");
                }

                @Override
                public void onVideoPlayStart() {
                    if (KsInterstitialVideoAd.this.getState() == 5) {
                        LogUtil.debug("KSInterstitialVideoAd", "onVideoPlayStart interstitial video destroy");
                        return;
                    }
                    // Exposure is counted at playback start, using the position from the latest
                    // setShowType call (0 by default).
                    KsInterstitialVideoAd.this.reporter.reportShow(KsInterstitialVideoAd.this.slotId, requestId, true, KsInterstitialVideoAd.this.videoPosition, AdExposureUtil.buildTransportParams(null));
                    KsInterstitialVideoAd.this.notifyExposure();
                }

                @Override
                public void onSkippedVideo() {
                }
            });
        }
    }

    @Override
    protected boolean doShow(Activity activity) {
        LogUtil.info("KSInterstitialVideoAd", "doShow()");
        // The show is reported before the null checks, so a call with no ad or no activity is
        // still reported and then returns false.
        ShowReportHelper.reportShow(this.reporter, this.slotId, this.requestId);
        KsFullScreenVideoAd fullScreenAd = this.fullScreenAd;
        if (fullScreenAd == null || activity == null) {
            LogUtil.info("KSInterstitialVideoAd", "doShow() but FullScreenVideoAd is null");
            return false;
        }
        // Plays with the config built at construction, so orientation cannot change once this
        // object exists.
        fullScreenAd.showFullScreenVideoAd(activity, this.playConfig);
        return true;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release, so later doShow returns false, getEcpm returns 0 and the
        // win and loss hooks do nothing.
        this.fullScreenAd = null;
    }

    @Override
    public void notifyWin(int price) {
        // Reads the field once into a local so the null check and the call use the same object;
        // the ad's own ecpm is passed along with the winning price.
        KsFullScreenVideoAd fullScreenAd = this.fullScreenAd;
        if (fullScreenAd != null) {
            fullScreenAd.setBidEcpm(fullScreenAd.getECPM(), price);
        }
    }

    @Override
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
        KsFullScreenVideoAd fullScreenAd = this.fullScreenAd;
        if (fullScreenAd != null) {
            // The winning network id is mapped to an exposure-failed code, and the winning price
            // goes into the reason built by AdExposureUtil.
            fullScreenAd.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getEcpm() {
        KsFullScreenVideoAd fullScreenAd = this.fullScreenAd;
        // Stays 0 when no ad is held, e.g. before any load or after release.
        int ecpm = 0;
        if (fullScreenAd != null) {
            ecpm = fullScreenAd.getECPM();
        }
        LogUtil.info("KSInterstitialVideoAd", "KsFullScreenVideoAd ecpm:" + ecpm);
        return ecpm;
    }

    @Override
    public void setShowType(int position) {
        this.videoPosition = position;
    }
}
