/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): a feed ad. */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTFeedAd extends TTNativeAd, TTClientBidding {
    String getTitle();

    String getDescription();

    String getButtonText();

    int getImageMode();

    List<TTImage> getImageList();

    TTImage getIcon();

    double getVideoDuration();

    View getAdView();

    ComplianceInfo getComplianceInfo();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, TTNativeAd.AdInteractionListener listener);

    void setVideoAdListener(VideoAdListener listener);

    void destroy();

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
