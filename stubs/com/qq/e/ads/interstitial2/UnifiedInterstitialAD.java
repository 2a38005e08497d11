/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.StandInAdView;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * An interstitial: loadAD() receives and renders it, show() lays it over the activity, where a
 * tap is a click and its close mark closes it.
 */
public class UnifiedInterstitialAD implements IBidding {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private AdInventory.Ad ad;
    private StandInAdView shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdInventory.load(posId, 1, new AdInventory.Answer() {
            @Override
            public void onAds(List<AdInventory.Ad> ads) {
                ad = ads.get(0);
                listener.onADReceive();
                // This stub reports a cached video for every ad, while the SDK calls onVideoCached
                // only for an ad with video, once that video is cached.
                listener.onVideoCached();
                if (ad.renderFails) {
                    listener.onRenderFail();
                } else {
                    listener.onRenderSuccess();
                }
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public void show(Activity host) {
        if (null == ad || null != shown) {
            return;
        }
        shown = new Overlay(host);
        host.addContentView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADOpened();
    }

    public void close() {
        if (null != shown && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    public void destroy() {
        close();
        ad = null;
    }

    @Override
    public int getECPM() {
        return null == ad ? 0 : ad.ecpm;
    }

    @Override
    public void setBidECPM(int price) {
        if (null != ad) {
            ad.bidEcpm = price;
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (null != ad) {
            ad.winPrice = price;
        }
    }

    /**
     * The reason and network id are ignored here and only the price is kept, while the SDK sends
     * them with its loss report.
     */
    @Override
    public void sendLossNotification(int price, int reason, String adnId) {
        if (null != ad) {
            ad.lossPrice = price;
        }
    }

    private class Overlay extends StandInAdView {
        Overlay(Activity host) {
            super(host);
            show(UnifiedInterstitialAD.this.ad, new Runnable() {
                @Override
                public void run() {
                    listener.onADExposure();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    listener.onADClicked();
                    listener.onADLeftApplication();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    close();
                    listener.onADClosed();
                }
            });
        }
    }
}
