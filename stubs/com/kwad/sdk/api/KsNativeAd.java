/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * A self-rendered ad: its materials, and the host's views bound to it. Once the container is on a
 * window the ad is shown; a tap on a bound view is a click. Its video view plays once on a window
 * and ends after the ad's duration, or fails with the ad's video error.
 */
public class KsNativeAd extends KsStandInAd {
    private VideoPlayListener videoPlayListener;

    KsNativeAd(KsAdInventory.Ad ad) {
        super(ad);
    }

    public int getInteractionType() {
        return ad.interactionType;
    }

    public String getAppPrivacyUrl() {
        return ad.privacyUrl;
    }

    public String getPermissionInfoUrl() {
        return ad.permissionUrl;
    }

    public String getIntroductionInfoUrl() {
        return ad.introductionUrl;
    }

    public String getAppName() {
        return ad.appName;
    }

    public String getAdDescription() {
        return ad.description;
    }

    public String getAppIconUrl() {
        return ad.iconUrl;
    }

    public String getActionDescription() {
        return ad.actionDescription;
    }

    public String getAppVersion() {
        return ad.appVersion;
    }

    public String getCorporationName() {
        return ad.corporationName;
    }

    /**
     * This stub ignores the style and gives one logo url, while the SDK picks a logo per style.
     */
    public String getAdSourceLogoUrl(int style) {
        return ad.sourceLogoUrl;
    }

    public List<KsImage> getImageList() {
        return ad.images;
    }

    public int getMaterialType() {
        return ad.materialType;
    }

    public int getVideoWidth() {
        return ad.videoWidth;
    }

    public int getVideoHeight() {
        return ad.videoHeight;
    }

    public int getVideoDuration() {
        return ad.videoDuration;
    }

    /**
     * This stub ignores the activity and never fires the download-dialog callbacks, while the SDK
     * shows its download tips for app-download ads.
     */
    public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews, AdInteractionListener listener) {
        for (View view : clickViews.keySet()) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        onShown(container, () -> listener.onAdShow(this));
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    /**
     * This stub returns a blank view in place of a player and ignores the config, while the SDK
     * returns a view that plays the video.
     */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        if (1 != ad.materialType) {
            return null;
        }
        View view = new View(context);
        onShown(view, () -> {
            VideoPlayListener listener = videoPlayListener;
            if (null == listener) {
                return;
            }
            listener.onVideoPlayReady();
            listener.onVideoPlayStart();
            KsAdInventory.postDelayed(() -> {
                if (0 != ad.videoErrorCode) {
                    listener.onVideoPlayError(ad.videoErrorCode, 0);
                } else {
                    listener.onVideoPlayComplete();
                }
            }, ad.videoDuration * 1000L);
        });
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayReady();
    }
}
