/*
 * Wraps a GDT unified interstitial ad behind BaseInterstitialAd. The constructor builds an
 * InterstitialAdHolder whose listener turns SDK callbacks into AdReporter reports and base-class
 * notify calls. doLoad records the request token and start time, then starts a bidding or plain
 * load. The SDK answers with onNoAD, onRenderFail or onRenderSuccess, and only onRenderSuccess can
 * call notifyLoaded, after a VIP check and a price-threshold check. doShow posts the real show to
 * the main thread, and pricing calls read the SDK ad through getAd, which yields null after
 * release.
 */
package com.ixtavio.mobad.banner;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.banner.holder.GdtAdParams;
import com.ixtavio.mobad.banner.holder.InterstitialAdHolder;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 广点通插屏广告实现类
 */
public class GdtInterstitialAd extends BaseInterstitialAd {

    /**
     * Application context rather than the Activity; it is only passed to reportRequest.
     */
    private Context appContext;

    private InterstitialAdHolder gdtAd;
    /**
     * Volatile because listener callbacks and the notifyLoaded callable both write it; it lets
     * reportClick tell a first click from repeats.
     */
    private volatile boolean clicked = false;
    private String placementId;
    private String slotId;
    private String adToken;
    private AdReporter adReporter;
    /**
     * Set on each doLoad and sent with every report, so callbacks are tied to the load that caused
     * them.
     */
    private String requestToken;
    /**
     * elapsedRealtime at load start; every load report subtracts it to get a duration in
     * milliseconds.
     */
    private long loadStartTime;
    /**
     * The constructor passes its showType only to the base class, so this field is 0 until
     * setShowType; doLoad also resets it to 0.
     */
    private int showType;

    /**
     * False when adConfig is null; chooses loadBidding/showBidding over load/show.
     */
    private final boolean isBidding;

    public GdtInterstitialAd(Activity appActivity, String adToken, String slotId, String mGdtAppId,
                             int showType, AdParams baseAdParams, AdReporter adReporter, AdConfig adConfig) {
        super(showType, baseAdParams);
        appContext = appActivity.getApplicationContext();
        this.adReporter = adReporter;
        this.slotId = slotId;
        this.placementId = mGdtAppId;
        this.adToken = adToken;
        isBidding = null != adConfig ? adConfig.biddingEnabled : false;
        // Must run after the fields above are set, because the holder is built from slotId and
        // placementId and the listener reads them.
        initGdtAd(appActivity);
    }

    private void initGdtAd(Activity appActivity) {
        gdtAd = new InterstitialAdHolder(appActivity, placementId, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADReceive");
            }

            @Override
            public void onVideoCached() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onNoAD msg=" + adError.getErrorMsg());
                // Reports the raw SDK code and elapsed time, while the base class gets the mapped
                // code; the message keeps the raw code and text.
                adReporter.reportLoadFail(slotId, requestToken, adError.getErrorCode(),
                        SystemClock.elapsedRealtime() - loadStartTime,
                        AdErrorUtil.createErrorExt(adError.getErrorCode(), adError.getErrorMsg()));
                notifyLoadFailed(ErrorCodeMapper.map(adError.getErrorCode()), "gdt,code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADOpened");
            }

            @Override
            public void onADExposure() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADExposure");
                // Exposure, not the show call, is where the show is reported with the current
                // showType; no view info is attached.
                adReporter.reportShow(slotId, requestToken, true, showType, AdErrorUtil.getViewInfo(null));
                notifyExposure();
            }

            @Override
            public void onADClicked() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADClicked");
                // The first-click flag is true only until clicked is set; two clicks on one loaded
                // ad report true, then false.
                adReporter.reportClick(slotId, requestToken, "", !clicked, AdErrorUtil.getViewInfo(null));
                clicked = true;
                notifyClick();
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onADClosed");
                adReporter.reportClose(slotId, requestToken);
                notifyClose();
            }

            @Override
            public void onRenderSuccess() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onRenderSuccess");
                // When the reporter's VIP check passes, a rendered ad becomes a load failure with
                // code -1 and notifyLoaded is never reached.
                if (adReporter.isVipEnabled(3)) {
                    adReporter.reportLoadFail(slotId, requestToken, -1, SystemClock.elapsedRealtime() - loadStartTime);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(slotId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("GDTInterstitialAd", "vip is enable");
                    return;
                }
                long biddingThreshold = adReporter.getPriceThreshold();
                // Only a positive threshold applies, and the test is strict: threshold 500 with
                // price 300 fails with isBiddingSucWithThreshold=false, while price 500 passes.
                if (biddingThreshold > 0 && biddingThreshold > PriceUtil.getPrice(getAd())) {
                    Map<String, String> extInfo = new HashMap<>();
                    extInfo.put("isBiddingSucWithThreshold", String.valueOf(false));
                    adReporter.reportLoadFail(slotId, requestToken, -1, SystemClock.elapsedRealtime() - loadStartTime, extInfo);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("GDTInterstitialAd", "price is lower than threshold");
                    return;
                }
                adReporter.reportLoadSuccess(slotId, requestToken, SystemClock.elapsedRealtime() - loadStartTime,
                        PriceUtil.getPrice(getAd()));
                // The callable clears the click flag so the next click counts as first again.
                notifyLoaded(new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        clicked = false;
                        return true;
                    }

                });
            }

            @Override
            public void onRenderFail() {
                LogUtil.debug("GDTInterstitialAd", "GDTInterstitialAd onRenderFail");
                // The ext map carries code 6000 while the reported and mapped code is -1.
                adReporter.reportLoadFail(slotId, requestToken, -1, SystemClock.elapsedRealtime() - loadStartTime,
                        AdErrorUtil.createErrorExt(6000, "un Fail"));
                notifyLoadFailed(ErrorCodeMapper.map(-1), "gdt,code: -1, msg: render fail");
            }

        }, adReporter, GdtAdParams.create(slotId, placementId));
        gdtAd.setTimeout(300);
    }

    @Override
    protected boolean doShow(final Activity appActivity) {
        LogUtil.debug("GDTInterstitialAd", "doShow()");
        // The show is reported before the Activity check, so a refused call is still reported.
        ShowReportHelper.reportShow(adReporter, slotId, requestToken);

        // A finishing or destroyed Activity makes doShow return false without posting anything.
        if (null == appActivity || appActivity.isFinishing() || appActivity.isDestroyed()) {
            LogUtil.debug("GDTInterstitialAd", "doShow() but activity error");
            return false;
        }
        // The SDK show runs later on the main thread, so returning true only means the post was
        // made.
        MainThreadPoster.post(new Runnable() {

            @Override
            public void run() {
                // state 5 means the ad has been destroyed
                if (getState() == 5) {
                    LogUtil.debug("GDTInterstitialAd", "doShow() but show ad error destroy state");
                    return;
                }
                // release may null the holder between posting and running.
                if (gdtAd != null) {
                    if(isBidding){
                        gdtAd.showBidding(appActivity);
                    }else{
                        gdtAd.show(appActivity);
                    }
                }
            }
        });
        return true;
    }

    @Override
    protected boolean doLoad(String requestToken) {
        // Token and start time are set before the load starts, so even a quick callback reports
        // against this load.
        this.requestToken = requestToken;
        adReporter.onLoadStart();
        GdtReportHelper.init(adReporter);
        showType = 0;
        loadStartTime = SystemClock.elapsedRealtime();
        if (gdtAd != null) {
            if(isBidding){
                gdtAd.loadBidding();
            }else{
                gdtAd.load();
            }
        }
        // The request is reported after the load call, and doLoad returns true even when the
        // holder is null.
        adReporter.reportRequest(appContext, slotId, 3);
        return true;
    }

    @Override
    public void release() {
        // close then destroy the holder; nulling it makes getAd return null for later pricing
        // calls.
        super.release();
        if (null != gdtAd) {
            gdtAd.close();
            gdtAd.destroy();
        }
        gdtAd = null;
    }

    @Override
    public int getEcpm() {
        // Price comes from PriceUtil on the current SDK ad, null after release.
        return PriceUtil.getPrice(getAd());
    }

    @Override
    public void notifyLoss(int win, String highestlossreason, int highestloss) {
        // Only win and the SDK ad are passed on to PriceUtil.
        PriceUtil.notifyLoss(win, getAd());
    }

    @Override
    public void notifyWin(int secondecpm) {
        // The second price is not passed to PriceUtil.
        PriceUtil.notifyWin(getAd());
    }

    @Override
    public void setShowType(int showType) {
        this.showType = showType;
    }

    private UnifiedInterstitialAD getAd() {
        return gdtAd != null ? gdtAd.getAd() : null;
    }

}
