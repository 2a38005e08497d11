/*
 * Loads one interstitial ad through a loader and shows it on request with showInterstitialAd.
 * doLoad stores the request id and sets the scene orientation from the activity. When an ad
 * arrives, doLoad applies state, empty-list, VIP and price-threshold checks, reports success, and
 * passes notifyLoaded a Callable that attaches the interaction listener. The clicked, shown and
 * biddingPrice fields are shared by doLoad, that listener and setShowType, and callbacks do
 * nothing in state 5. release() drops the ad and the activity, after which notifyWin and
 * notifyLoss do nothing and getEcpm returns 0.
 */
package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.kwad.sdk.api.KsInterstitialAd;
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

public class KsInterstitialAdImpl extends BaseInterstitialAd {

    private Activity activity;

    private AdReporter adReporter;

    /**
     * Holds the ad from the latest load. Each load replaces it, and release() clears it.
     */
    private KsInterstitialAd interstitialAd;
    private String posId;

    /**
     * Reset to false on every successful load, so the first show and the first click after each
     * load are flagged as first.
     */
    private boolean shown;
    private boolean clicked = false;
    /**
     * Built once in the constructor with default settings and reused for every show.
     */
    private KsVideoPlayConfig playConfig;

    private AdLoader loader;
    private KsScene scene;
    private String requestId;
    /**
     * Reset to 0 by each doLoad and set by setShowType.
     */
    private int biddingPrice;
    /**
     * The activity is stored for the orientation check and the request report. The loader is keyed
     * by posId and the scene id converted to a string.
     */
    public KsInterstitialAdImpl(Activity activity, String posId, long sceneId, int interstitialWidth, AdParams params, AdReporter adReporter) {
        super(interstitialWidth, params);
        this.activity = activity;
        this.posId = posId;
        this.adReporter = adReporter;
        playConfig = (new KsVideoPlayConfig.Builder()).build();
        this.scene = new KsScene.Builder(sceneId).build();
        loader = KsAdLoaderFactory.create(adReporter, AdRequestKeys.of(posId, Long.toString(sceneId)));
    }

    @Override
    protected boolean doShow(final Activity activity) {
        LogUtil.info("ks_KSInterstitialAd", "doShow()");
        ShowReportHelper.reportShow(adReporter, posId, requestId);
        KsInterstitialAd ad = interstitialAd;
        if (ad != null){
            ad.showInterstitialAd(activity, playConfig);
            return true;
        } else {
            LogUtil.info("ks_KSInterstitialAd", "doShow() but InterstitialAd is null");
            return false;
        }
    }

    @Override
    protected boolean doLoad(String requestId) {
        // Kept in a field because doShow() has no other way to get the request id for
        // ShowReportHelper.
        this.requestId = requestId;
        adReporter.onLoadStart();
        biddingPrice = 0;
        if (activity != null) {
            int orientation;
            // Only SCREEN_ORIENTATION_PORTRAIT maps to 1. Landscape, unspecified, sensor and any
            // other value map to 2. The setting is skipped after release() has cleared the
            // activity.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                orientation = 1;
            } else {
                orientation = 2;
            }
            scene.setScreenOrientation(orientation);
        }
        final long startTime = SystemClock.elapsedRealtime();
        loader.loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onRequestResult(int requestInterstitialAdCount) {

            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.info("ks_KSInterstitialAd", "KSInterstitialVideoAd onError msg=" + msg);
                adReporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =" + msg);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                // A result that arrives after destroy is dropped without any report.
                if (getState() == 5) {
                    LogUtil.debug("ks_KSInterstitialAd", "onAdLoaded ks InterstitialAd destroy");
                    return;
                }
                if(list == null || list.isEmpty()){
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(10004, "ks Interstitial load null");
                    LogUtil.debug("ks_KSInterstitialAd", "ks Interstitial load null");
                    return;
                }
                // Only the first ad is kept. It stays in interstitialAd even if the VIP or
                // threshold check below rejects it.
                interstitialAd = list.get(0);
                if(interstitialAd == null){
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(10004, "ks Interstitial load null");

                    LogUtil.debug("ks_KSInterstitialAd", "ksInterstitialAd is null");
                    return;
                }
                // When adReporter.isVipEnabled(3) is true, the ad is treated as a failure and an
                // extra event is reported.
                if(adReporter.isVipEnabled(3)){
                    adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startTime);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(posId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("ks_KSInterstitialAd", "vip is enable");
                    return;
                }
                // A positive threshold above the ad's eCPM fails the load. For example, a
                // threshold of 500 against an eCPM of 300 fails, while a threshold of 0 or less
                // skips the check. getEcpm reads the interstitialAd just assigned.
                long threshold = adReporter.getPriceThreshold();
                if (threshold > 0 && threshold > getEcpm()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("isBiddingSucWithThreshold", String.valueOf(false));
                    adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startTime, map);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("ks_KSInterstitialAd", "price is lower than threshold");
                    return;
                }
                // The flags are reset and success is reported before notifyLoaded. The interaction
                // listener is attached only when the Callable runs.
                clicked = false;
                shown = false;
                adReporter.reportLoadSuccess(posId, requestId, SystemClock.elapsedRealtime() - startTime, getEcpm());
                notifyLoaded(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        setupInteraction(interstitialAd, requestId, startTime);
                        return true;
                    }
                });
                LogUtil.debug("ks_KSInterstitialAd", "KsInterstitialAd init success");
            }
        });
        // Uses the stored activity, which is null after release().
        adReporter.reportRequest(activity, posId, 3);
        return true;
    }

    private void setupInteraction(KsInterstitialAd ad, final String requestId, final long startTime){
        // A null ad is treated as a load failure even when it comes from notifyLoaded after the load
        // has already been reported as successful.
        if(ad == null){
            adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
            notifyLoadFailed(10004, "ks Interstitial load null");
            LogUtil.debug("ks_KSInterstitialAd", "ksInterstitialAd is null");
            return;
        }
        if(getState() == 5){
            LogUtil.debug("ks_KSInterstitialAd", "ksInterstitialAd destroy");
            return;
        }
        // These callbacks read the outer clicked, shown and biddingPrice fields when they fire,
        // not when the listener is attached.
        ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if(getState() == 5){
                    LogUtil.debug("ks_KSInterstitialAd", "onAdClicked inter destroy");
                    return;
                }
                // !clicked is true only for the first click since the last successful load. The
                // transport params are built with a null view.
                adReporter.reportClick(posId, requestId, "", !clicked, AdExposureUtil.buildTransportParams(null));
                clicked = true;
                notifyClick();
                LogUtil.debug("ks_KSInterstitialAd", "inter use onAdClicked");
            }

            @Override
            public void onAdShow() {
                if(getState() == 5){
                    LogUtil.debug("ks_KSInterstitialAd", "onAdShow inter destroy");
                    return;
                }
                adReporter.reportShow(posId, requestId, !shown, biddingPrice, AdExposureUtil.buildTransportParams(null));
                shown = true;
                notifyExposure();
               LogUtil.debug("ks_KSInterstitialAd", "inter use onAdShowed");
            }

            // Empty. The close is reported from onPageDismiss instead.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onPageDismiss() {
                if(getState() == 5){
                    LogUtil.debug("ks_KSInterstitialAd", "onPageDismiss inter destroy");
                    return;
                }
                adReporter.reportClose(posId, requestId);
                notifyClose();
                LogUtil.debug("ks_KSInterstitialAd", "inter use onPageDismiss");
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if(getState() == 5){
                    return;
                }
                // A play error is reported and then delivered through notifyLoadFailed with the
                // mapped code, even though the ad had already loaded.
                adReporter.reportPlayError(posId, requestId, code, "");
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =play error");
            }

            @Override
            public void onVideoPlayEnd() {
                LogUtil.debug("ks_KSInterstitialAd", "interstitial video play end");
            }

            @Override
            public void onVideoPlayStart() {
                LogUtil.debug("ks_KSInterstitialAd", "interstitial video play start");
            }

            @Override
            public void onSkippedAd() {

            }
        });
    }

    @Override
    public void release() {
        // After this, doLoad skips the orientation setting and showing has no ad until another
        // load succeeds.
        super.release();
        interstitialAd = null;
        activity = null;
    }

    @Override
    public void notifyWin(int ecpm) {
        KsInterstitialAd ad = interstitialAd;
        if(ad != null){
            // Passes the ad's own eCPM together with the given price.
            ad.setBidEcpm(ad.getECPM(), ecpm);
        }
    }

    @Override
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
        KsInterstitialAd ad = interstitialAd;
        if(ad != null){
            ad.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getEcpm() {
        KsInterstitialAd ad = interstitialAd;
        // Logs on every call. The load threshold check and reportLoadSuccess both call it.
        int ecpm = ad == null ? 0 : ad.getECPM();
        LogUtil.info("ks_KSInterstitialAd", "KsInterstitialAd ecpm:" + ecpm);
        return ecpm;
    }

    @Override
    public void setShowType(int price) {
        // The price is used by the next onAdShow report, until the next doLoad resets it to 0.
        biddingPrice = price;
    }
}
