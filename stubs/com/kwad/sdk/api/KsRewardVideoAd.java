/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.app.Activity;

/**
 * A reward video, played on the SDK's page over the activity (see KsStandInAd.showPage): the
 * reward is verified when the video plays to its end.
 */
public class KsRewardVideoAd extends KsStandInAd {
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        RewardAdInteractionListener l = listener;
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
                l.onRewardVerify();
                l.onVideoPlayEnd();
            }

            @Override
            public void onError(int code) {
                l.onVideoPlayError(code, 0);
            }

            // This stub ignores the ended flag and never calls onVideoSkipToEnd,
            // onRewardStepVerify or onExtraRewardVerify, unlike the SDK, which reports skips and
            // reward steps.
            @Override
            public void onClose(boolean ended) {
                l.onPageDismiss();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long duration);

        void onVideoPlayStart();

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }
}
