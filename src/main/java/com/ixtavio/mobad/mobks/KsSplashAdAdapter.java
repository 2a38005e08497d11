/*
 * Wraps a kwad SDK splash screen ad in the BaseSplashAd lifecycle and exposes it through a
 * RelativeLayout created in the constructor. doLoad requests an ad through the loader and then
 * reports the request. The load callback rejects a null ad, a VIP-enabled case, or an ecpm below
 * the price threshold. Otherwise it stores the ad, resets the click and show flags, and gives the
 * base class a Callable that builds the ad view with an interaction listener and places it in the
 * container. The listener maps show, click, skip, end and show-error events to reporter calls and
 * base notifications.
 */
package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseSplashAd;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;
import com.ixtavio.mobad.common.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class KsSplashAdAdapter extends BaseSplashAd implements SplashAd {

    /**
     * Used to build the ad view and to report the request; the container itself is built with the
     * context that was passed in.
     */
    private Context appContext;
    private AdReporter reporter;
    private KsSplashScreenAd splashAd;
    private RelativeLayout container;
    private String posId;
    /**
     * Reset on each accepted load, so only the first click of that ad is reported with the
     * first-click flag true.
     */
    private boolean clicked;
    /**
     * Reset on each accepted load, so only the first show of that ad is reported with the
     * first-show flag true.
     */
    private boolean showed;
    private KsScene scene;
    private AdLoader loader;
    private int position;

    public KsSplashAdAdapter(Context context, String posId, long configId, SplashAdListener adParams, AdReporter reporter) {
        super(adParams);
        appContext = context.getApplicationContext();
        this.posId = posId;
        this.container = new RelativeLayout(context);
        this.reporter = reporter;
        this.scene = new KsScene.Builder(configId).build();
        this.loader = KsAdLoaderFactory.create(this.reporter, AdRequestKeys.of(this.posId, Long.toString(configId)));
    }

    @Override
    public View getAdView() {
        // The same container is returned for the adapter's whole life; it stays empty until the
        // load Callable adds the ad view.
        return container;
    }

    @Override
    protected boolean doLoad(final String requestId) {
        reporter.onLoadStart();
        // Resets the position passed to reportShow, so setPosition only takes effect if it is
        // called after doLoad.
        position = 0;
        final long beginTime = SystemClock.elapsedRealtime();

        loader.load(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.warn("KSSplashAd", "KSSplashAd onError msg=" + msg);
                reporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - beginTime);
                // The raw code is reported, while the base class is notified with the code as
                // mapped by KsErrorCodes.
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks msg=" + code + ",msg:" + msg);
            }

            @Override
            public void onRequestResult(int count) {
            }

            @Override
            public void onSplashScreenAdLoad(final KsSplashScreenAd ad) {
                // A result that arrives in state 5 is dropped without any report.
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onAdLoaded ks Splash destroy");
                    return;
                }
                if (null == ad) {
                    reporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - beginTime);
                    notifyLoadFailed(10004, "ks splash load null");
                    LogUtil.debug("KSSplashAd", "ks splash load null");
                    return;
                }

                // When the reporter says VIP is enabled for argument 1, the ad is discarded as a
                // failed load, and a separate event is reported for the position.
                if (reporter.isVipEnabled(1)) {
                    reporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - beginTime);
                    reporter.reportEvent("event_vip_exercise", AdEventParams.build(posId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("KSSplashAd", "vip is enable");
                    return;
                }
                long priceThreshold = reporter.getPriceThreshold();
                // Same rule as the reward adapter: a threshold above 0 that is strictly higher
                // than the loaded ad's ecpm rejects the ad.
                if (priceThreshold > 0 && priceThreshold > ad.getECPM()) {
                    Map<String, String> extra = new HashMap<>();
                    extra.put("isBiddingSucWithThreshold", String.valueOf(false));
                    reporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - beginTime, extra);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("KSSplashAd", "price is lower than threshold");
                    return;
                }
                // The ad is stored only after every check passes, so the getEcpm call below
                // reports this ad's ecpm.
                splashAd = ad;
                clicked = false;
                showed = false;
                reporter.reportLoadSuccess(posId, requestId, SystemClock.elapsedRealtime() - beginTime, getEcpm());
                notifyLoadSuccess(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The view is built with appContext and a new listener that captures this
                        // requestId and beginTime.
                        View view = ad.getView(appContext, createInteractionListener(requestId, beginTime));
                        addContentView(view);
                        return true;
                    }
                });
            }
        });
        // The request is reported once loader.load returns, whatever the load's outcome turns out
        // to be.
        reporter.reportRequest(appContext, posId, 1);
        return true;
    }

    private KsSplashScreenAd.SplashScreenAdInteractionListener createInteractionListener(final String requestId, final long loadTime) {
        return new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onAdClicked splash destroy");
                    return;
                }
                // Click info and transport params both come from the container that holds the ad
                // view.
                reporter.reportClick(posId, requestId, "", !clicked, ViewUtil.getClickInfo(container), AdExposureUtil.buildTransportParams(container));
                notifyClick();
                clicked = true;

                // 500 ms after each click, the inherited handler reports and notifies a close,
                // unless the state has become 5 by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getState() == 5) {
                            return;
                        }
                        reporter.reportClose(posId, requestId);
                        notifyClose();
                    }
                }, 500);
            }

            @Override
            public void onAdShowError(int code, String msg) {
                LogUtil.info("KSSplashAd", "KSSplashAd onError msg=" + msg);
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onAdShowError splash destroy");
                    return;
                }
                // A show error is reported and notified as a load failure, timed from loadTime,
                // with the code mapped for the notification.
                reporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - loadTime);
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks SplashAd onAdShowError onError msg=:" + code + ",msg:" + msg);
            }

            @Override
            public void onAdShowEnd() {
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onAdShowEnd splash destroy");
                    return;
                }
                // Show end, like skip, reports a close and then notifies the base.
                reporter.reportClose(posId, requestId);
                notifyClose();
            }

            @Override
            public void onAdShowStart() {
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onAdShowStart splash destroy");
                    return;
                }
                // The first-show flag is true only until the first onAdShowStart after a load.
                reporter.reportShow(posId, requestId, !showed, position, AdExposureUtil.buildTransportParams(container));
                notifyShow("");
                showed = true;
            }

            @Override
            public void onSkippedAd() {
                if (getState() == 5) {
                    LogUtil.debug("KSSplashAd", "onSkippedAd splash destroy");
                    return;
                }
                reporter.reportClose(posId, requestId);
                notifyClose();
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }
        };
    }

    private void addContentView(View view) {
        // Old children are removed so that a repeat load leaves exactly one ad view in the
        // container.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.setBackgroundColor(16777215);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bindActivity(final Activity activity) {
    }

    @Override
    public void destroy() {
        super.destroy();
        // splashAd is not cleared here, so getEcpm, notifyWin and notifyLoss still reach the
        // loaded ad after destroy.
        container.removeAllViews();
    }

    @Override
    public void notifyWin(int winEcpm) {
        KsSplashScreenAd ad = this.splashAd;
        if (null != ad) {
            // Sends the ad's own ecpm along with the winning price.
            ad.setBidEcpm(ad.getECPM(), winEcpm);
        }
    }

    @Override
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
        KsSplashScreenAd ad = this.splashAd;
        if (null != ad) {
            // adnId is mapped by KsErrorCodes, and the reason carries winPrice as winEcpm.
            ad.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getEcpm() {
        KsSplashScreenAd ad = this.splashAd;
        // Before an ad is accepted, the base class's ecpm is used.
        int ecpm = null == ad ? super.getEcpm() : ad.getECPM();
        LogUtil.info("KSSplashAd", "KsSplashScreenAd ecpm:" + ecpm);
        return ecpm;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
