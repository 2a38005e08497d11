/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** An SDK-rendered feed ad: a ready view whose close mark is the dislike. */
public class KsFeedAd extends KsStandInAd {
    private AdInteractionListener listener;

    KsFeedAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public View getFeedView(Context context) {
        return adView(context, () -> {
            if (null != listener) {
                listener.onAdShow();
            }
        }, () -> {
            if (null != listener) {
                listener.onAdClicked();
            }
        }, () -> {
            if (null != listener) {
                listener.onDislikeClicked();
            }
        });
    }

    /**
     * Ignored in this stub, while the SDK applies the config's sound and autoplay settings to the
     * feed's video.
     */
    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }
}
