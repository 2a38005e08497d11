/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.StandInAdView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/** A banner the SDK draws itself: loadAD() receives it into this view. */
public class UnifiedBannerView extends StandInAdView {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdInventory.load(posId, 1, new AdInventory.Answer() {
            @Override
            public void onAds(List<AdInventory.Ad> ads) {
                if (destroyed) {
                    return;
                }
                show(ads.get(0), new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onADExposure();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                        // In this stub every click reports leaving the app, while the SDK calls
                        // onADLeftApplication only when the click opens another app or page.
                        listener.onADLeftApplication();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                });
                listener.onADReceive();
            }

            @Override
            public void onError(AdError error) {
                if (!destroyed) {
                    listener.onNoAD(error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        clear();
    }
}
