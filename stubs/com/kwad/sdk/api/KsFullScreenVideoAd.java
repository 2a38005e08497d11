/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.app.Activity;

/** A full-screen video, played on the SDK's page over the activity (see KsStandInAd.showPage). */
public class KsFullScreenVideoAd extends KsStandInAd {
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The play config is ignored in this stub, while the SDK uses it for how its video page shows,
     * such as orientation.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        FullScreenVideoAdInteractionListener l = listener;
        showPage(activity, new Page() {
            @Override
            public void onStart() {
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
                    l.onSkippedVideo();
                }
                l.onPageDismiss();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
