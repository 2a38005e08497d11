/*
 * Adapts one unified native ad from the com.qq.e SDK to the app's NativeAdItem interface. The
 * constructor registers an AdEventListener on the SDK data, builds one set of video options and a
 * MediaContainerView holding an SDK MediaView, and wraps the app compliance info when the SDK
 * supplies it. Callers read title, images and style through getters that query the SDK data, then
 * call bindAdToView, bindMediaView and the compliance binders. SDK click, exposure and video
 * events come back through the listeners to the stored AdInteraction, AdMediaCallback and
 * AdReporter. Flags keep exposure and click callbacks to first events only, and destroy releases
 * the SDK data and the privacy controller.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.base.BaseNativeAd;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.AppDetailInfo;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.common.util.ViewUtil;
import com.ixtavio.mobad.common.widget.MediaContainerView;
import com.ixtavio.mobad.mobks.PrivacyClickBinder;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 优量汇原生广告数据
 *
 */
public class GdtNativeAdvanceData extends BaseNativeAd implements com.ixtavio.mobad.ad.nativead.NativeAdItem {
    /**
     * Container passed to bindAdToView; its view info is sent with the first exposure report.
     */
    private FrameLayout mediaLayout;
    private String sourceTag;
    private String posId;
    public NativeUnifiedADData adData;
    private NativeAdData materialInfo;
    /**
     * Set on the first SDK exposure so the show report and onExposure run once per instance.
     */
    private boolean exposed = false;
    private boolean clicked = false;
    /**
     * Clicks on a view in creativeViews set clickedInMediaArea, all other clicks set clicked, so
     * each area gets its own first-click report and onClick callback.
     */
    private boolean clickedInMediaArea = false;
    private MediaContainerView mediaContainer;
    private VideoOption mOption;
    private MediaView mediaView;
    private ComplianceListener privacyController;
    private AppInfoWrapper miitWrapper;
    private ComplianceInfo complianceInfo;
    private AdInteraction adInteraction;
    private AdMediaCallback adMediaCallback;
    private com.ixtavio.mobad.ad.report.AdReporter trackReporter;
    /**
     * Price sent with the exposure report; 0 until setExposureEcpm is called.
     */
    private int exposureEcpm;

    /**
     * This and the flags below are read only when the constructor builds mOption. Field
     * initializers run before the constructor body, so the option gets these values, and later
     * changes to the fields do not reach it.
     */
    private int autoPlayPolicy = 0;

    /**
     * 设置视频播放时是否静音
     */
    private boolean autoPlayMuted = true;

    /**
     * 设置视频是否需要封面图渲染
     */
    private boolean needCoverImage = true;

    /**
     * 设置视频播放时是否需要进度条
     */
    private boolean needProgressBar = true;

    /**
     * 设置视频是否需要详情页
     */
    private boolean enableDetailPage = true;

    /**
     * 设置视频播放是否需要用户控制
     */
    private boolean enableUserControl = false;

    /**
     * Stored by reference from bindAdToView; the click listener compares clicked views against it,
     * and destroy clears it.
     */
    private List<View> creativeViews;

    public GdtNativeAdvanceData(Context context, NativeUnifiedADData data, String sourceTag, NativeAdData materialInfo, String adId
            , ComplianceListener privacyController, AdReporter trackReporter) {
        this.trackReporter = trackReporter;
        this.adData = data;
        this.materialInfo = materialInfo;
        this.posId = adId;
        // Registered in the constructor, so SDK click, exposure and error events go to
        // AdEventListener. That listener reads fields set later, such as creativeViews and
        // adInteraction, when each event arrives.
        adData.setNativeAdEventListener(new AdEventListener());
        this.sourceTag = sourceTag;

        // Built once per instance and passed to every bindMediaView call: muted autoplay, policy
        // 0, cover image, progress bar and detail page on, user control off.
        mOption = new VideoOption.Builder()
                .setAutoPlayMuted(autoPlayMuted)
                .setAutoPlayPolicy(autoPlayPolicy)
                .setNeedCoverImage(needCoverImage)
                .setNeedProgressBar(needProgressBar)
                .setEnableDetailPage(enableDetailPage)
                .setEnableUserControl(enableUserControl)
                .build();
        mediaContainer = new MediaContainerView(context);
        mediaView = new MediaView(context);
        mediaContainer.addView(mediaView);
        // Resumes the SDK ad each time the container reports it became visible; becoming hidden
        // does nothing here.
        mediaContainer.setVisibilityCallback(new MediaContainerView.VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible && null != adData) {
                    adData.resume();
                }
            }
        });
        this.privacyController = privacyController;

        // Without app info both complianceInfo and miitWrapper stay null: getAppDetailInfo then
        // returns null and the compliance binders return early.
        if (null != data.getAppMiitInfo()) {
            NativeUnifiedADAppMiitInfo miitInfo = data.getAppMiitInfo();
            this.complianceInfo = new ComplianceInfo(miitInfo.getPrivacyAgreement(), miitInfo.getPermissionsUrl(), miitInfo.getDescriptionUrl());
            this.miitWrapper = new AppInfoWrapper(miitInfo);
        }
        LogUtil.debug("GDTNativeAdvanceData", "GDT native Creative = " + adData.getAdPatternType() + "," + adData.getPictureHeight() + "," + adData.getPictureWidth());
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    /**
     * 广告logo图
     */
    @Override
    public List<NativeAdData> getIconList() {
        // Built on first use and cached. When the icon URL is empty the list stays null, so each
        // call checks again and returns null.
        if (null != this.iconList) {
            return iconList;
        }
        if (!TextUtils.isEmpty(adData.getIconUrl())) {
            this.iconList = new ArrayList<NativeAdData>();
            this.iconList.add(new NativeAdDataImpl(adData.getIconUrl(), ""));
        }
        return iconList;
    }

    @Override
    public List<NativeAdData> getImageList() {
        if (null != this.imageList) {
            return imageList;
        }
        // Pattern type 3 copies every URL from getImgList; any other type adds the single
        // getImgUrl when it is not empty. From the first call on, the list is cached and non-null,
        // though it may be empty.
        if (adData.getAdPatternType() == 3) {
            this.imageList = new ArrayList<NativeAdData>();
            if (null != adData.getImgList()) {
                for (String picUrl : adData.getImgList()) {
                    this.imageList.add(new NativeAdDataImpl(picUrl, ""));
                }
            }
        } else {
            this.imageList = new ArrayList<NativeAdData>();

            if (!TextUtils.isEmpty(adData.getImgUrl())) {
                this.imageList.add(new NativeAdDataImpl(adData.getImgUrl(), ""));
            }
        }
        return imageList;
    }

    private List<NativeAdData> iconList;
    private List<NativeAdData> imageList;

    /**
     * 广告通用样式
     */
    @Override
    public int getAdStyle() {
        // Pattern type 1 or 4 picks by picture shape: height 1280 and width 720 gives 15, while
        // 720 by 1280, or equal sides, gives 6. Type 2 gives 13, type 3 gives 8, and any other
        // type gives 0.
        switch (adData.getAdPatternType()) {
            case 1:
            case 4:
                if (adData.getPictureHeight() > adData.getPictureWidth()) {
                    return 15;
                } else {
                    return 6;
                }
            case 2:
                return 13;
            case 3:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * 是否支持视频
     */
    @Override
    public boolean isSupportVideo() {
        return true;
    }


    @Override
    public String getSourceName() {
        return "";
    }

    /**
     * 广告按钮文案
     */
    @Override
    public String getButtonText() {
        // App ads get the download label, all other ads the view label.
        return adData.isAppAd() ? "点击下载" : "点击查看";
    }

    @Override
    public void setAdInteraction(com.ixtavio.mobad.ad.nativead.AdInteraction interaction) {
        this.adInteraction = interaction;
    }

    @Override
    public void bindAdToView(Context context, FrameLayout container, BindParams bindParams, List<View> clickViews, List<View> creativeViews) {
        this.mediaLayout = container;
        this.creativeViews = creativeViews;
        // The cast requires the caller's FrameLayout to be an SDK NativeAdContainer, or it throws
        // ClassCastException. The container and creativeViews are stored first so that later
        // exposure and click events can use them.
        adData.bindAdToView(context, (NativeAdContainer) container, new FrameLayout.LayoutParams(0, 0), clickViews, creativeViews);
    }


    @Override
    public void bindMediaView(Context context, FrameLayout frameLayout, com.ixtavio.mobad.ad.nativead.AdMediaCallback mediaCallback) {
        // A null context returns before the callback is stored, so no error is reported in that
        // case.
        if (null == context) {
            return;
        }
        // A null callback keeps any callback stored by an earlier call.
        if (null != mediaCallback) {
            this.adMediaCallback = mediaCallback;
        }
        if (null == frameLayout) {
            LogUtil.warn("GDTNativeAdvanceData", "bindMediaView but frameLayout is null");
            // Reported through adMediaCallback on the main thread, and only when a callback is
            // already stored.
            notifyAdFailed(10210, "MediaView container is null");
            return;
        }
        if (null == adData) {
            LogUtil.warn("GDTNativeAdvanceData", "bindMediaView but mNativeData is null");
            return;
        }
        // The same mediaContainer and MediaView are reused on every call. An Android view can have
        // only one parent, so the container is first removed from its old parent, or addView would
        // throw IllegalStateException.
        frameLayout.removeAllViews();
        if (mediaContainer.getParent() != null) {
            ((ViewGroup) mediaContainer.getParent()).removeView(mediaContainer);
        }
        frameLayout.addView(mediaContainer);
        adData.bindMediaView(mediaView, mOption, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoInit");
            }

            @Override
            public void onVideoLoading() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoading");
            }

            @Override
            public void onVideoReady() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoReady");
            }

            @Override
            public void onVideoLoaded(int duration) {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoaded");
            }

            @Override
            public void onVideoStart() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStart");
                // Only start, completion and error are forwarded to adMediaCallback; the other
                // video events are only logged.
                if (null != adMediaCallback) {
                    adMediaCallback.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoPause");
            }

            @Override
            public void onVideoResume() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoResume");
            }

            @Override
            public void onVideoCompleted() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoCompleted");

                if (null != adMediaCallback) {
                    adMediaCallback.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(AdError adError) {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoError msg=" + (null != adError ? adError.getErrorMsg() : null));

                if (null != adMediaCallback) {
                    // With a null AdError nothing is forwarded; otherwise the SDK code goes
                    // through ErrorCodeMapper for both the code argument and the message text.
                    if (null != adError) {
                        adMediaCallback.onVideoError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt errorCode:" +
                                ErrorCodeMapper.map(adError.getErrorCode()) + ",error msg:" + adError.getErrorMsg());
                    }
                }
            }

            @Override
            public void onVideoStop() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStop");
            }

            @Override
            public void onVideoClicked() {
                LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoClicked");
            }
        });
    }

    @Override
    public boolean isValid(String token) {
        return true;
    }

    @Override
    public void destroy() {
        // Dropping adInteraction stops further click, exposure and error callbacks from
        // AdEventListener.
        adInteraction = null;
        if (null != adData) {
            adData.destroy();
        }
        if (null != privacyController) {
            privacyController.release();
        }
        // creativeViews is the caller's own list, so this also empties it for the caller.
        if (null != creativeViews) {
            creativeViews.clear();
        }
    }

    @Override
    public void bindComplianceView(Context context, List<View> dialogClickViews, NativeAdItem.ViewCallback dialogCallback, List<View> miitClickViews, NativeAdItem.ViewCallback miitCallback) {
        // All lists must be non-empty and the context non-null; otherwise the call is only logged.
        // The private overload is called with the last pair of views and callback set to null.
        if (null == context || null == dialogClickViews || dialogClickViews.size() <= 0 || null == miitClickViews || miitClickViews.size() <= 0) {
            LogUtil.debug("GDTNativeAdvanceData", "bind to Compliance view but null params " + context + "," + dialogClickViews + "," + miitClickViews);
            return;
        }
        bindComplianceView(context, dialogClickViews, dialogCallback, miitClickViews,
                miitCallback, null, null);
    }

    @Override
    public void bindComplianceViews(Context context, List<View> dialogClickViews, NativeAdItem.ViewCallback dialogCallback, List<View> permissionsClickViews, NativeAdItem.ViewCallback permissionsCallback, List<View> miitClickViews, NativeAdItem.ViewCallback miitCallback) {
        // Same checks as the two-list form, with the permissions list also required.
        if (null == context || null == dialogClickViews || dialogClickViews.size() <= 0 || null == permissionsClickViews || permissionsClickViews.size() <= 0 || null == miitClickViews || miitClickViews.size() <= 0) {
            LogUtil.debug("GDTNativeAdvanceData", "bind to Compliance view but null params " + context + "," + dialogClickViews + "," + permissionsClickViews + "," + miitClickViews);
            return;
        }

        bindComplianceView(context, dialogClickViews, dialogCallback, permissionsClickViews, permissionsCallback,
                miitClickViews, miitCallback);

    }

    private void bindComplianceView(Context context, List<View> dialogClickViews, NativeAdItem.ViewCallback dialogCallback, List<View> permissionsClickViews, NativeAdItem.ViewCallback permissionsCallback, List<View> miitClickViews, NativeAdItem.ViewCallback miitCallback) {
        // complianceInfo exists only when the SDK data had app info at construction, so ads
        // without it never get privacy click handlers.
        if (null == complianceInfo) {
            LogUtil.debug("GDTNativeAdvanceData", "bind to Compliance view but without complianceInfo");
            return;
        }
        LogUtil.debug("GDTNativeAdvanceData", "bind to Compliance view");
        // Each callback is wrapped in a ComplianceCallback, which tolerates null, so
        // PrivacyClickBinder gets non-null callbacks even when a caller passes none.
        PrivacyClickBinder.bindPrivacyListeners(context,
                dialogClickViews, new ComplianceCallback(dialogCallback), permissionsClickViews,
                new ComplianceCallback(permissionsCallback), miitClickViews,
                new ComplianceCallback(miitCallback),
                privacyController, complianceInfo);

    }

    /**
     * 广告应用详细信息
     */
    @Override
    public AppDetailInfo getAppDetailInfo() {
        return miitWrapper;
    }

    @Override
    public String getPermissionsUrl() {
        return null;
    }

    @Override
    public int getPermissionsVersion() {
        return 0;
    }

    /**
     * 视频时长
     */
    @Override
    public int getVideoDuration() {
        return adData.getVideoDuration();
    }

    /**
     * 获取广告物料中的详细信息
     */
    @Override
    public NativeAdData getMaterialInfo() {
        return this.materialInfo;
    }

    /**
     * 返回广告的价格
     */
    @Override
    public int getPrice() {
        return adData.getECPM();
    }

    /**
     * Forwards privacy click and dismiss events to a NativeAdItem.ViewCallback and ignores them
     * when that callback is null.
     */
    public static class ComplianceCallback implements PrivacyClickBinder.PrivacyClickCallback {
        private NativeAdItem.ViewCallback callback;

        public ComplianceCallback(NativeAdItem.ViewCallback adViewCallback) {
            this.callback = adViewCallback;
        }

        @Override
        public void onViewClick(View view) {
            if (null == callback) {
                return;
            }
            callback.onClick(view);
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
     * Exposes the SDK app info as AppDetailInfo; each getter returns null when the wrapped info is
     * null.
     */
    public static class AppInfoWrapper implements AppDetailInfo {
        NativeUnifiedADAppMiitInfo miitInfo;

        public AppInfoWrapper(NativeUnifiedADAppMiitInfo miitInfo) {
            this.miitInfo = miitInfo;
        }

        @Override
        public String getVersionName() {
            if (null == this.miitInfo) {
                return null;
            }
            return miitInfo.getVersionName();
        }

        @Override
        public String getAuthorName() {
            if (null == this.miitInfo) {
                return null;
            }
            return miitInfo.getAuthorName();
        }

        @Override
        public String getAppName() {
            if (null == this.miitInfo) {
                return null;
            }
            return miitInfo.getAppName();
        }
    }

    /**
     * 上报竞价胜出
     */
    @Override
    public void reportWin(int price) {
        // The price argument is not used; only the SDK data is passed on.
        PriceUtil.notifyWin(adData);
    }

    /**
     * 上报竞价失败
     */
    @Override
    public void reportLoss(int winPrice, String lossReason, int adId) {
        // Only winPrice and the SDK data are passed on; lossReason and adId are not used.
        PriceUtil.notifyLoss(winPrice, adData);
    }

    /**
     * Inner class, so it reads and writes the flags, creativeViews, adInteraction and
     * trackReporter of the enclosing instance.
     */
    public class AdEventListener extends NativeADEventListenerWithClickInfo {
        @Override
        public void onADClicked(final View view) {
            LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADClicked");
            boolean isCreativeClick = false;
            // Views are compared by identity, so only the exact instances passed as creativeViews
            // count as creative clicks.
            if (null != view && null != creativeViews) {
                for (int i = 0; i < creativeViews.size(); i++) {
                    if (creativeViews.get(i) == view) {
                        isCreativeClick = true;
                    }
                }
            }
            // Example: a first creative click reports true and calls onClick(1). A second creative
            // click reports false with no callback. A later click elsewhere still reports true and
            // calls onClick(2), because that area has its own flag. Every click is reported; only
            // the first-click flag changes.
            boolean hasClicked = isCreativeClick ? clickedInMediaArea : clicked;

            trackReporter.reportClick(sourceTag, posId, "", !hasClicked, ViewUtil.getClickInfo(view), AdErrorUtil.getViewInfo(view));

            if (!hasClicked) {
                if (null != adInteraction) {
                    adInteraction.onClick(isCreativeClick ? 1 : 2);
                }
            }
            if (isCreativeClick) {
                clickedInMediaArea = true;
            } else {
                clicked = true;
            }
        }

        @Override
        public void onADExposed() {
            LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADExposed");

            if (!exposed) {
                // Inside this branch exposed is still false, so the report is always marked as
                // first. It uses the price from setExposureEcpm and the container stored by
                // bindAdToView.
                trackReporter.reportShow(sourceTag, posId, !exposed, exposureEcpm, AdErrorUtil.getViewInfo(mediaLayout));
                exposed = true;
                if (null != adInteraction) {
                    adInteraction.onExposure();
                }
            }
        }

        @Override
        public void onADError(AdError error) {
            LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADError msg=" + error.getErrorMsg());
            if (null != adInteraction) {
                // The SDK code goes through ErrorCodeMapper before it reaches the interaction
                // callback.
                adInteraction.onError(ErrorCodeMapper.map(error.getErrorCode()), "gdt error msg:" + error.getErrorMsg());
            }
        }

        @Override
        public void onADStatusChanged() {
            LogUtil.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADStatusChanged");
        }
    }


    private void notifyAdFailed(final int errCode, final String msg) {
        LogUtil.debug("GDTNativeAdvanceData", "notifyOnAdFailed code=" + errCode + ",msg=" + (null != msg ? msg : "null"));
        if (null != adMediaCallback) {
            // Posted to the main looper so adMediaCallback always runs on the UI thread, even when
            // the failure is raised elsewhere. The code and message are captured as final for the
            // Runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adMediaCallback.onVideoError(errCode, null != msg ? msg : "");
                }
            });
        }
    }

    @Override
    public void setExposureEcpm(int ecpm) {
        // Used only by the next first-exposure report.
        this.exposureEcpm = ecpm;
    }
}
