/*
 * Wraps a GDT UnifiedBannerView as a BannerAdapter. setRequestInfo records the request id and
 * start time and starts the load; the view's listener turns GDT's answers into AdCallback calls
 * carrying the position, that request id and, for load results, the time elapsed since the start.
 * Every listener event except leaving the app is dropped once the callback reports it is
 * destroyed. Price and win or loss notices reach GDT through PriceUtil.
 */
package com.ixtavio.mobad.banner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * The default GDT banner style: a banner view GDT draws itself.
 */
public class GdtDefaultBanner implements BannerAdapter {
    private final String TAG = "GDTDefaultBanner";
    private final UnifiedBannerView bannerView;
    /**
     * Empty until setRequestInfo runs; any callback before then carries the empty id.
     */
    private String requestId = "";
    /**
     * An elapsedRealtime value set by the caller; for example, a start at 10000 and an answer at
     * 10350 report a cost of 350 ms.
     */
    private long loadStartTime;

    public GdtDefaultBanner(Activity activity, String appId, boolean isSkip, final String posId, AdSizeInfo sizeInfo,
                            int screenWidthDp, final GdtBannerAd.AdCallback listener, AdReporter tracker) {
        bannerView = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (listener.isDestroyed()) {
                    return;
                }
                // The raw GDT code and message are passed on; ErrorCodeMapper is not applied here.
                listener.onLoadFail(posId, requestId, adError.getErrorCode(),
                        SystemClock.elapsedRealtime() - loadStartTime, adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                if (listener.isDestroyed()) {
                    LogUtil.info(TAG, "onADReceive gdt banner destroy");
                    return;
                }
                listener.onBidSuccess(posId, requestId, SystemClock.elapsedRealtime() - loadStartTime);
            }

            @Override
            public void onADExposure() {
                if (!listener.isDestroyed()) {
                    listener.onExposed(posId, requestId);
                }
            }

            @Override
            public void onADClosed() {
                if (!listener.isDestroyed()) {
                    listener.onClosed(posId, requestId);
                }
            }

            @Override
            public void onADClicked() {
                if (!listener.isDestroyed()) {
                    listener.onClicked(posId, requestId);
                }
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.debug(TAG, "onADLeftApplication");
            }
        });
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public void setRequestInfo(String requestId, long loadStartTime) {
        // Both are stored before loadAD, because the listener reads them when GDT answers.
        this.requestId = requestId;
        this.loadStartTime = loadStartTime;
        bannerView.loadAD();
    }

    @Override
    public int getPrice() {
        return PriceUtil.getPrice(bannerView);
    }

    @Override
    public void reportLoss(int winEcpm, String lossReason, int adnId) {
        // Only the winning price reaches GDT; lossReason and adnId are not passed, and PriceUtil
        // sends reason 1.
        PriceUtil.notifyLoss(winEcpm, bannerView);
    }

    @Override
    public void reportWin(int secondPrice) {
        PriceUtil.notifyWin(bannerView);
    }

    @Override
    public void release() {
        bannerView.destroy();
    }
}
