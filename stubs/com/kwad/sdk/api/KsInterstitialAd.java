/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.app.Activity;

/** An interstitial, shown as the SDK's page over the activity (see KsStandInAd.showPage). */
public class KsInterstitialAd extends KsStandInAd {
    private AdInteractionListener listener;

    KsInterstitialAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The play config is ignored in this stub, while the SDK uses it for how its interstitial page
     * shows, such as orientation.
     */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AdInteractionListener l = listener;
        showPage(activity, new Page() {
            @Override
            public void onStart() {
                l.onAdShow();
                l.onVideoPlayStart();
            }

            @Override
            public void onClick() {
                l.onAdClicked();
            }

            @Override
            public void onEnd() {
                l.onVideoPlayEnd();
            }

            @Override
            public void onError(int code) {
                l.onVideoPlayError(code, 0);
            }

            @Override
            public void onClose(boolean ended) {
                if (!ended) {
                    l.onSkippedAd();
                }
                l.onAdClosed();
                l.onPageDismiss();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
