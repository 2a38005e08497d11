/*
 * Wraps one ks SDK native ad as a self-rendered item. Text, icons, images, the source logo and a
 * style code are read from the ad, and the lists and logo are cached after first use. A caller
 * binds the container and click views with bindAdToView, then calls bindMediaView. That call
 * registers the accumulated views again and attaches the SDK video view. The SDK interaction and
 * video listeners report clicks and a single show to AdReporter and forward events to the caller's
 * listeners, gated on the destroyed flag. Privacy, permission and app info views bind through
 * PrivacyClickBinder only when the constructor built compliance data.
 */
package com.ixtavio.mobad.mobks;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.components.core.internal.api.KSAdVideoPlayConfigImpl;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.base.BaseNativeAd;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.AppDetailInfo;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: ks 广告内容数据
 */
public class KsNativeAdData extends BaseNativeAd implements NativeAdItem {

    private final static String TAG = "ks_KSNativeAdData";
    private KsNativeAd ksAd;
    private AdInteraction adListener;
    private AdMediaCallback videoListener;
    /**
     * sourceLogo caches the SDK's own logo once its URL is non-empty; fallbackSourceLogo comes
     * from the constructor and is returned while the SDK has none.
     */
    private NativeAdData sourceLogo, fallbackSourceLogo;
    private AppInfo appInfo;
    /**
     * Each list is built on first request and reused afterwards.
     */
    private List<NativeAdData> imageList, iconList;
    private boolean clickReported = false;
    /**
     * Each flag is read before it is set, so the report marks only the first click or show as
     * first.
     */
    private boolean showReported = false;
    /**
     * Holds the container given to bindMediaView, which is the parent of videoView; destroy()
     * removes the video from it.
     */
    private FrameLayout videoContainer;
    private String posId;
    /**
     * Click and creative views are tagged 2. bindMediaView adds its container with the same tag.
     * Each registration passes the whole accumulated map, so registering again keeps the earlier
     * views.
     */
    private Map<View, Integer> viewTags = new HashMap<>();
    private AdReporter reporter;
    /**
     * Set by destroy(); every SDK callback checks it and returns early.
     */
    private boolean destroyed;
    /**
     * Controls whether complianceInfo is built, is passed to PrivacyClickBinder, and is released
     * in destroy().
     */
    private ComplianceListener destroyCallback;
    private ComplianceInfo complianceInfo;
    private View videoView;
    /**
     * The container from bindAdToView, used for view registration and as the source of click and
     * transport info in reports.
     */
    private FrameLayout mediaContainer;
    private String requestId;
    private int ecpm;

    public KsNativeAdData(KsNativeAd ksNativeAd, String posId,
                          NativeAdData sourceLogo, String requestId,
                          ComplianceListener destroyCallback, AdReporter reporter) {
        this.ksAd = ksNativeAd;
        this.fallbackSourceLogo = sourceLogo;
        this.posId = posId;
        this.reporter = reporter;
        this.requestId = requestId;
        this.destroyCallback = destroyCallback;
        // 合规弹窗回调和合规弹窗信息非空的情况下，才构造合规弹窗需要的对象
        if (this.destroyCallback != null && ksNativeAd != null &&
                ksNativeAd.getInteractionType() == 1
                && !TextUtils.isEmpty(ksNativeAd.getAppPrivacyUrl())
                && !TextUtils.isEmpty(ksNativeAd.getPermissionInfoUrl())) {
            // The introduction URL is not part of the check and may be empty.
            complianceInfo = new ComplianceInfo(ksNativeAd.getAppPrivacyUrl(),
                    ksNativeAd.getPermissionInfoUrl(), ksNativeAd.getIntroductionInfoUrl());
            // Created under the same condition as complianceInfo. When complianceInfo is null,
            // getAppDetailInfo() returns null as well.
            appInfo = new AppInfo(ksNativeAd);
        }
    }

    @Override
    public String getTitle() {
        // The title is the advertised app's name.
        return ksAd == null ? "" : ksAd.getAppName();
    }

    @Override
    public String getDesc() {
        return ksAd == null ? "" : ksAd.getAdDescription();
    }

    @Override
    public List<NativeAdData> getIconList() {
        if (null != iconList) {
            return iconList;
        }
        iconList = new ArrayList<>();
        // An empty icon URL yields an empty list, and that empty list is then cached.
        if (ksAd != null && !TextUtils.isEmpty(ksAd.getAppIconUrl())) {
            iconList.add(new NativeAdDataImpl(ksAd.getAppIconUrl(), ""));
        }
        return iconList;
    }

    @Override
    public List<NativeAdData> getImageList() {
        if (null != imageList) {
            return imageList;
        }
        // convertImages returns null when the SDK list is null. imageList then stays null, so this
        // call returns null and the next call asks the SDK again.
        imageList = ksAd == null ? new ArrayList<NativeAdData>() : convertImages(ksAd.getImageList());
        return imageList;
    }

    @Override
    public int getAdStyle() {
        if (ksAd == null) {
            return 0;
        }
        // Type 1 is sized by the video and type 2 by the first image. Type 3 maps to 3, and any
        // other type, or a missing image, gives 0. A 720x1280 video gives 16 and a 1280x720 one
        // gives 13.
        switch (ksAd.getMaterialType()) {
            case 1:
                return isPortrait(ksAd.getVideoWidth(), ksAd.getVideoHeight()) ?
                        16 : 13;
            case 2:
                KsImage image = getFirstImage();
                if (image == null) {
                    return 0;
                }
                return isPortrait(image.getWidth(), image.getHeight()) ?
                        15 : 6;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Portrait means strictly narrower than tall, so a square counts as landscape.
     */
    private boolean isPortrait(int width, int height) {
        return width < height;
    }

    private KsImage getFirstImage() {
        if (ksAd == null) {
            return null;
        }
        List<KsImage> imageList = ksAd.getImageList();
        return (imageList == null || imageList.isEmpty()) ? null : imageList.get(0);
    }

    @Override
    public int getVideoDuration() {
        return ksAd == null ? 0 : ksAd.getVideoDuration();
    }

    @Override
    public NativeAdData getMaterialInfo() {
        // Once a logo is cached, it is returned without asking the SDK again; until then, each
        // call reads the logo URL afresh.
        if (sourceLogo != null) {
            return sourceLogo;
        }
        if (ksAd != null) {
            String logoUrl = ksAd.getAdSourceLogoUrl(0);
            if (TextUtils.isEmpty(logoUrl)) {
                return fallbackSourceLogo;
            }
            if (sourceLogo == null) {
                sourceLogo = new NativeAdDataImpl(logoUrl, "");
            }
            return sourceLogo;
        }
        return fallbackSourceLogo;
    }


    public boolean isClickable() {
        return true;
    }

    public int getAdPatternType() {
        return 0;
    }

    @Override
    public String getSourceName() {
        return "";
    }

    @Override
    public String getButtonText() {
        return ksAd == null ? "" : ksAd.getActionDescription();
    }

    @Override
    public void setAdInteraction(AdInteraction adListener) {
        this.adListener = adListener;
    }

    @Override
    public void bindAdToView(Context context, FrameLayout adContainer,
                               BindParams clickParams, List<View> clickViews, List<View> creativeViews) {
        // Returns silently on null input. mediaContainer then stays unset, and bindMediaView will
        // fail with 10210.
        if (null == adContainer || null == clickViews || null == ksAd) {
            return;
        }
        // bindMediaView needs this container, so bindAdToView must run before it.
        this.mediaContainer = adContainer;
        // Click and creative views share tag 2. A view that appears in both lists, or is bound
        // twice, is a single map entry.
        for (int i = 0; i < clickViews.size(); ++i) {
            viewTags.put(clickViews.get(i), 2);
        }
        if (null != creativeViews && creativeViews.size() > 0) {
            for (int i = 0; i < creativeViews.size(); ++i) {
                viewTags.put(creativeViews.get(i), 2);
            }
        }

        // Registers with a null first argument and the whole map gathered so far.
        ksAd.registerViewForInteraction(null, adContainer, viewTags, interactionListener);
    }

    @Override
    public void bindMediaView(Context activity, FrameLayout container, AdMediaCallback videoListener) {
        // A null listener keeps the one set earlier, so video events still reach it.
        if (null != videoListener) {
            this.videoListener = videoListener;
        }
        // Both this container and the one from bindAdToView are required. The failure goes to the
        // video listener through notifyAdFailed, not to the AdInteraction.
        if (null == container || null == mediaContainer) {
            notifyAdFailed(10210, "MediaView container is null");
            return;
        }

        if (null == ksAd || !(ksAd instanceof KsNativeAd)) {
            return;
        }
        if (null != viewTags) {
            // The media container joins the click views, and the full map is registered again on
            // mediaContainer so the earlier views stay bound.
            if (!viewTags.containsKey(container)) {
                viewTags.put(container, 2);
            }
            ksAd.registerViewForInteraction(null, mediaContainer, viewTags, interactionListener);
        }

        this.videoContainer = container;

        // Only start, complete and error are forwarded; pause, resume and ready are ignored.
        ksAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
                if (destroyed) {
                    LogUtil.debug(TAG, "onVideoPlayStart Native destroy");
                    return;
                }
                if (null != KsNativeAdData.this.videoListener) {
                    KsNativeAdData.this.videoListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPlayPause() {

            }

            @Override
            public void onVideoPlayResume() {

            }

            @Override
            public void onVideoPlayComplete() {
                if (destroyed) {
                    LogUtil.debug(TAG, "onVideoPlayComplete Native destroy");
                    return;
                }
                if (null != KsNativeAdData.this.videoListener) {
                    KsNativeAdData.this.videoListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (destroyed) {
                    LogUtil.debug(TAG, "onVideoPlayComplete Native destroy");
                    return;
                }
                if (null != KsNativeAdData.this.videoListener) {
                    // The SDK code is mapped through KsErrorCodes, and the extra value appears
                    // only in the message text.
                    KsNativeAdData.this.videoListener.onVideoError(KsErrorCodes.toAdErrorCode(code), "ks errorCode:" + KsErrorCodes.toAdErrorCode(code) + ",error msg:" + extra);
                }
            }

            @Override
            public void onVideoPlayReady() {

            }
        });

        KSAdVideoPlayConfigImpl config = new KSAdVideoPlayConfigImpl();
        {
            //false:视频静音，true:视频播放有声音
            config.setVideoSoundEnable(false);
        }
        videoView = ksAd.getVideoView(activity, config);
        // When the SDK gives no video view, the container is left as it was.
        if (null == videoView) {
            return;
        }
        // An Android view can have only one parent, so a view held elsewhere is detached before it
        // is added. When it already sits in this container, nothing changes.
        if (videoView.getParent() == null) {
            container.removeAllViews();
            container.addView(videoView);
        } else if (container != videoView.getParent()) {
            ((ViewGroup) (videoView.getParent())).removeView(videoView);
            container.removeAllViews();
            container.addView(videoView);
        }
    }

    @Override
    public boolean isValid(String templateId) {
        // Accepts any template id.
        return true;

    }

    @Override
    public void destroy() {
        // The flag is set first so that late SDK callbacks are dropped. The video view is removed
        // only if bindMediaView attached one. destroyCallback is notified even when nothing was
        // bound.
        destroyed = true;
        if (null != videoContainer && null != videoView) {
            videoContainer.removeView(videoView);
        }
        if (destroyCallback != null) {
            destroyCallback.release();
        }
    }

    private KsNativeAd.AdInteractionListener interactionListener = new KsNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, KsNativeAd ksNativeAd) {
            if (destroyed) {
                LogUtil.debug(TAG, "onAdClicked Native destroy");
                return;
            }

            // Click info comes from mediaContainer, the bindAdToView container, not from the
            // clicked view the SDK passes in.
            reporter.reportClick(posId, requestId, "", !clickReported,
                    ViewUtil.getClickInfo(mediaContainer), AdExposureUtil.buildTransportParams(mediaContainer));
            clickReported = true;
            if (null != adListener) {
                // Every click is forwarded with the value 2, not only the first.
                adListener.onClick(2);
            }

        }

        @Override
        public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {
            return false;
        }

        @Override
        public void onAdShow(KsNativeAd nativeAd) {
            if (destroyed) {
                LogUtil.debug(TAG, "onAdShow Native destroy");
                return;
            }
            // Only the first show is reported and forwarded to onExposure.
            if (!showReported) {
                reporter.reportShow(posId, requestId, !showReported, ecpm,
                        AdExposureUtil.buildTransportParams(mediaContainer));
                showReported = true;
                if (null != adListener) {
                    adListener.onExposure();
                }
            }
        }

        @Override
        public void onDownloadTipsDialogShow() {
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
        }
    };

    /**
     * Maps each image to its URL with an empty second field. A null input list gives null, not an
     * empty list.
     */
    private List<NativeAdData> convertImages(List<KsImage> images) {
        if (null == images) {
            return null;
        }
        List<NativeAdData> imgList = new ArrayList<>();
        for (KsImage ks : images) {
            NativeAdDataImpl img = new NativeAdDataImpl(ks.getImageUrl(), "");
            imgList.add(img);
        }
        return imgList;
    }

    @Override
    public void setExposureEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public void bindComplianceView(Context activity, List<View> openPrivacySource, ViewCallback opensPrivacyListener,
                                    List<View> openPermissionSource, ViewCallback permissionListener) {
        // Both source lists must be non-empty; otherwise only a log line is written and nothing is
        // bound.
        if (null != activity && null != openPrivacySource && openPrivacySource.size() > 0
                && null != openPermissionSource && openPermissionSource.size() > 0) {
            doBindCompliance(activity, openPrivacySource, opensPrivacyListener,
                    openPermissionSource, permissionListener, null, null);
        } else {
            LogUtil.info(TAG, "bind to Compliance view but null params " + activity + ","
                    + openPrivacySource + "," + openPermissionSource);
        }
    }

    @Override
    public void bindComplianceViews(Context activity, List<View> openPrivacySource, ViewCallback opensPrivacyListener,
                                             List<View> openPermissionSource, ViewCallback permissionListener, List<View> openAppInfo, ViewCallback appInfoListener) {
        // Same as bindComplianceView, but the app info list must also be non-empty.
        if (null != activity && null != openPrivacySource && openPrivacySource.size() > 0
                && null != openPermissionSource && openPermissionSource.size() > 0 && null != openAppInfo && openAppInfo.size() > 0) {
            doBindCompliance(activity, openPrivacySource, opensPrivacyListener,
                    openPermissionSource, permissionListener, openAppInfo, appInfoListener);
        } else {
            LogUtil.info(TAG, "bind to Compliance view but null params " + activity + ","
                    + openPrivacySource + "," + openPermissionSource + "," + openAppInfo);
        }
    }

    private void doBindCompliance(Context activity, List<View> openPrivacySource, ViewCallback opensPrivacyListener,
                                  List<View> openPermissionSource, ViewCallback permissionListener, List<View> openAppInfo, ViewCallback appInfoListener) {
        // Without compliance data from the constructor, binding only logs. This covers any ad that
        // failed part of the constructor's check.
        if (null == complianceInfo) {
            LogUtil.info(TAG, "bind to Compliance view but without complianceInfo");
            return;
        }
        LogUtil.info(TAG, "bind to Compliance view");
        // Each listener is wrapped, and a null one becomes a no-op through ComplianceViewCallback.
        // When called from bindComplianceView, the app info views and listener are null.
        PrivacyClickBinder.bindPrivacyListeners(activity, openPrivacySource,
                new KsNativeAdData.ComplianceViewCallback(opensPrivacyListener),
                openPermissionSource,
                new KsNativeAdData.ComplianceViewCallback(permissionListener),
                openAppInfo,
                new KsNativeAdData.ComplianceViewCallback(appInfoListener),
                destroyCallback,
                complianceInfo);
    }

    @Override
    public AppDetailInfo getAppDetailInfo() {
        return appInfo;
    }

    /**
     * Adapts a caller's ViewCallback to PrivacyClickBinder and drops events when the callback is
     * null.
     */
    public static class ComplianceViewCallback implements PrivacyClickBinder.PrivacyClickCallback {

        private ViewCallback callback;

        public ComplianceViewCallback(ViewCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onViewClick(View clickedComplianceView) {
            if (null == callback) {
                return;
            }
            callback.onClick(clickedComplianceView);
        }

        @Override
        public void onDismiss() {
            if (null == callback) {
                return;
            }
            callback.onDismiss();
        }
    }

    /**
     * Reads each field from the ad on every call; a null ad gives null for all three.
     */
    public static class AppInfo implements AppDetailInfo {

        KsNativeAd ksAd;

        public AppInfo(KsNativeAd ksNativeAd) {
            ksAd = ksNativeAd;
        }

        @Override
        public String getVersionName() {
            if (null == ksAd) {
                return null;
            }
            return ksAd.getAppVersion();
        }

        @Override
        public String getAuthorName() {
            if (null == ksAd) {
                return null;
            }
            return ksAd.getCorporationName();
        }

        @Override
        public String getAppName() {
            if (null == ksAd) {
                return null;
            }
            return ksAd.getAppName();
        }

    }

    public String getLandingUrl() {
        return null;
    }

    /**
     * With no video listener, the failure is only logged; a null message is sent as an empty
     * string.
     */
    private void notifyAdFailed(int code, String msg) {
        LogUtil.info(TAG, "ks notifyOnAdFailed code=" + code + ",msg=" + (null != msg ? msg : "null"));
        if (null != videoListener) {
            videoListener.onVideoError(code, null != msg ? msg : "");
        }
    }

    public int getEcpmLevel() {
        return 0;
    }


    @Override
    public void reportWin(int myBidEcpm) {
        if (null != ksAd) {
            // Passes the ad's own ECPM to the SDK together with the caller's bid.
            ksAd.setBidEcpm(ksAd.getECPM(), myBidEcpm);
        }
    }

    @Override
    public void reportLoss(int winPrice, String lossReason, int adnId) {
        if (null != ksAd) {
            // Both the adnId and the win price are translated to the SDK's values. lossReason is
            // not passed on.
            ksAd.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getPrice() {
        // The SDK's ECPM, or 0 when there is no ad.
        return null == ksAd ? 0 : ksAd.getECPM();
    }

    @Override
    public String getPermissionsUrl() {
        // Null when there is no ad; otherwise the URL is read from the SDK on each call.
        return ksAd == null ? null : ksAd.getPermissionInfoUrl();
    }

}
