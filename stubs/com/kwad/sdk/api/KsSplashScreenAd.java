/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/**
 * A splash ad: its view starts showing once on a window and ends after the ad's duration; its
 * close mark skips it.
 */
public class KsSplashScreenAd extends KsStandInAd {

    KsSplashScreenAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        boolean[] over = {false};
        return adView(context, () -> {
            listener.onAdShowStart();
            KsAdInventory.postDelayed(() -> {
                if (!over[0]) {
                    over[0] = true;
                    listener.onAdShowEnd();
                }
            }, ad.videoDuration * 1000L);
        }, listener::onAdClicked, () -> {
            if (!over[0]) {
                over[0] = true;
                listener.onSkippedAd();
            }
        });
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
