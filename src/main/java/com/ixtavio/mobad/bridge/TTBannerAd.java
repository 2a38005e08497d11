/*
 * Wraps a native feed ad as a banner. loadAd requests feed ads and keeps the first one, then
 * renderAd downloads its images, builds a feed template on the main thread and registers the views
 * for the SDK's click and show tracking. The template's render callbacks decide the outcome: they
 * swap the new template into the single FrameLayout that getView returns and report success or
 * failure to the holder listener. Most callbacks first ask that listener whether the ad is
 * destroyed, and stop without reporting if so. feedAd, currentTemplate and lastTemplate are shared
 * across these callbacks, and the bidding calls read the ad held in feedAd.
 */
package com.ixtavio.mobad.bridge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.feed.FeedTemplateBuilder;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.data.TemplateDescriptor;
import com.ixtavio.mobad.template.main.TemplateSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TT广告sdk的android端封装
 */
public class TTBannerAd implements BannerAdApi {

    private Context context;
    private String posId;
    /**
     * Ad picked from the latest feed load; renderAd, buildAdData and the bidding calls read it,
     * and destroy clears it.
     */
    private TTFeedAd feedAd;
    private TikTokAdLoader adLoader;
    private AdSlot adSlot;
    private BannerAdHolder.Listener adListener;
    private FrameLayout container;
    /**
     * Template built by the latest render; it becomes lastTemplate only when its render succeeds.
     */
    private TemplateView currentTemplate;
    /**
     * Template whose view is shown in container; it is destroyed when a newer template renders
     * successfully or on destroy.
     */
    private TemplateView lastTemplate;
    private ImageLoader materialLoader;
    private AdMaterialConfig templateParams;
    private AdReporter reporter;
    private String codeId;

    /**
     * Set only when PrivacyInfo supplies a listener; while null, privacy, permission and app
     * description clicks have no effect.
     */
    private ComplianceListener privacyController;
    /**
     * Copied from the ad's compliance info on each load; if a new ad has none, the value from an
     * earlier load stays.
     */
    private ComplianceInfo complianceInfo;

    public TTBannerAd(Context context, String posId, String codeId, TikTokAdLoader adLoader, ImageLoader materialLoader,
                    AdMaterialConfig templateParams, PrivacyInfo privacyInfo, BannerAdHolder.Listener adListener, AdReporter reporter) {
        this.context = context;
        this.adListener = adListener;
        this.posId = posId;
        this.adLoader = adLoader;
        this.materialLoader = materialLoader;
        this.templateParams = templateParams;
        this.container = new FrameLayout(this.context);
        this.reporter = reporter;
        this.codeId = codeId;
        if(privacyInfo != null) {
            privacyController = privacyInfo.getComplianceListener();
        }
        // Built once and reused for every load: deep links on, accepted image size 600 by 100, up
        // to three ads, of which only the first returned is used.
        adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(600, 100).setAdCount(3).build();
    }


    /**
     * Reports only through adListener. Durations passed to onLoadFailed are
     * SystemClock.elapsedRealtime minus requestHandleTime, so that start time must come from the
     * same clock. If the listener is already destroyed, it returns without reporting anything.
     */
    @Override
    public void loadAd(String requestId, long requestHandleTime) {
        if(this.adListener.isDestroyed()) {
            LogUtil.debug("TTBigBanner", "load but has destroy");
            return;
        }
        //初始化后请求
        if (!TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(posId, codeId))) {
            // Fails before any request with code -20001, mapped code -1 and zero duration.
            this.adListener.onLoadFailed(posId, requestId, -20001, -1, 0, "tt error not init");
            return;
        }
        adLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The SDK code is passed both raw and through TikTokErrorMapper, together with the
                // time elapsed since requestHandleTime.
                TTBannerAd.this.adListener.onLoadFailed(posId, requestId, code, TikTokErrorMapper.mapErrorCode(code), SystemClock.elapsedRealtime() - requestHandleTime, msg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.debug("TTBigBanner", "TTBannerAd onFeedAdLoad");
                if(TTBannerAd.this.adListener.isDestroyed()) {
                    LogUtil.info("TTBigBanner", "onAdLoaded tt banner destroy");
                    return;
                }
                // A null or empty list fails with -20000; otherwise only element 0 is kept, and it
                // replaces any earlier ad.
                if (null != list && list.size() > 0 ) {
                    feedAd = list.get(0);
                    if(feedAd == null){
                        TTBannerAd.this.adListener.onLoadFailed(posId, requestId, 10004, 10004, SystemClock.elapsedRealtime() - requestHandleTime,"tt banner load null");
                        return;
                    }
                    // Fully qualified because the SDK class shares its simple name with the
                    // imported ComplianceInfo.
                    com.bytedance.sdk.openadsdk.ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
                    if (complianceInfo != null) {
                        TTBannerAd.this.complianceInfo = new ComplianceInfo(complianceInfo.getPrivacyUrl(),
                                convertPermissions(complianceInfo.getPermissionsMap()),
                                complianceInfo.getFunctionDescUrl());
                    }
                    // Rendering continues under the same requestId and start time, so render
                    // durations include the load.
                    renderAd(requestId, requestHandleTime);
                } else {
                    TTBannerAd.this.adListener.onLoadFailed(posId, requestId, -20000, TikTokErrorMapper.mapErrorCode(-20000), SystemClock.elapsedRealtime() - requestHandleTime, "tt error msg: null list");
                }
            }
        });
    }

    /**
     * Works on whatever ad is in feedAd at call time. Image modes other than 2, 3 and 4 fail with
     * 10004 before any image is requested.
     */
    public void renderAd(final String requestId, final long requestHandleTime) {
        final TTFeedAd ad = this.feedAd;
        if (ad == null) {
            this.adListener.onLoadFailed(posId, requestId, 10004, 10004, SystemClock.elapsedRealtime() - requestHandleTime, "tt banner load null");
            return;
        }
        final int imageMode = ad.getImageMode();
        final List<ImageLoader.ImageInfo> imageInfos = new ArrayList<>();
        List<String> imageUrls = new ArrayList<>();
        // only large (3), group (4) and small (2) image modes are supported
        if (imageMode == 3 || imageMode == 4 || imageMode == 2) {
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                for (TTImage image : ad.getImageList()) {
                    imageUrls.add(image.getImageUrl());
                }
            }
            // Only the first URL must be non-empty; later empty URLs are dropped below, so URLs
            // [a, "", c] yield two ImageInfos.
            if (imageUrls.size() == 0 || TextUtils.isEmpty(imageUrls.get(0))) {
                this.adListener.onLoadFailed(posId, requestId, 10004, 10004, SystemClock.elapsedRealtime() - requestHandleTime, "tt code:10004 ,msg:render failed");
                return;
            }
        } else {
            this.adListener.onLoadFailed(posId, requestId, 10004, 10004, SystemClock.elapsedRealtime() - requestHandleTime, "tt BannerAd load null");
            return;
        }
        for(int i = 0; i < imageUrls.size(); i++) {
            if (!TextUtils.isEmpty(imageUrls.get(i))) {
                imageInfos.add(new ImageLoader.ImageInfo(imageUrls.get(i), ""));
            }
        }
        // Only onLoadSuccess continues the render; the two failure callbacks are empty.
        this.materialLoader.loadImages(imageInfos, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url, int httpCode) {

            }

            @Override
            public void onLoadFailed(String url) {

            }

            @Override
            public void onLoadSuccess() {
                if(TTBannerAd.this.adListener.isDestroyed()) {
                    return;
                }
                // View work is posted to the main thread, and the destroyed state is checked again
                // because it can change before the post runs.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        if(TTBannerAd.this.adListener.isDestroyed()) {
                            return;
                        }
                        List<String> fileList = new ArrayList<String>();
                        for(int i = 0; i < imageInfos.size(); i++) {
                            // Each image must resolve to a cached file; a single missing path
                            // fails the whole render with 10004.
                            final String fileName = TTBannerAd.this.materialLoader.getCachePath(imageInfos.get(i));
                            if (TextUtils.isEmpty(fileName)) {
                                TTBannerAd.this.adListener.onLoadFailed(posId, requestId, 10004, 10004,  SystemClock.elapsedRealtime() - requestHandleTime, "tt code:10004 ,msg:Render failed");
                                return;
                            }
                            fileList.add(fileName);
                        }
                        View view;
                        // Mode 2 uses template id 2045. Mode 4 uses the group template 2046 only
                        // with at least three files. Everything else, including mode 3 and mode 4
                        // with two cached images, uses 2044.
                        if (imageMode == 2) {
                            FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createImageTemplate(context, createAdSize(context), 2045, templateParams, false);
                            view = builder.getContentView();
                            currentTemplate = builder;
                        } else if (imageMode == 4 && fileList.size() > 2) {
                            FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createGroupImageTemplate(context, createAdSize(context), 2046, templateParams, false);
                            view = builder.getContentView();
                            currentTemplate = builder;
                        } else {
                            FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createImageTemplate(context, createAdSize(context), 2044, templateParams, false);
                            view = builder.getContentView();
                            currentTemplate = builder;
                        }
                        // The click action carries requestId and the original start time, so its
                        // render callbacks report durations from the start of request handling.
                        currentTemplate.setClickAction(new TTBannerTemplateListener(requestId, requestHandleTime));
                        currentTemplate.render(buildAdData(fileList));
                        List<View> views = new ArrayList<>();
                        views.add(view);
                        views.add(currentTemplate.getView());
                        // The builder's content view and the template view are both registered as
                        // click and creative views, with container as the ad's root;
                        // TTBannerInteractionListener then reports clicks and shows.
                        ad.registerViewForInteraction(container, views, views, new TTBannerInteractionListener(requestId));
                    }
                });
            }
        });
    }

    /**
     * Returns null when no ad is held. Otherwise it fills in the description, title, a fixed label
     * and button text, and the cached image paths in order; app info is added only when both
     * version and developer name are non-empty.
     */
    private TemplateAdData buildAdData(List<String> fileurlList) {
        TemplateAdData adData = null;
        int i;
        TTFeedAd ad = feedAd;
        if (ad != null) {
            adData = (new TemplateAdData())
                                            .setDesc(ad.getDescription())
                                            .setTitle(ad.getTitle()).setShowAdFlag(true).setAdLabel("\u5e7f\u544a").setButtonText("\u70b9\u51fb\u6253\u5f00");

            for(i = 0; i < fileurlList.size(); ++i) {
                adData.addImage(fileurlList.get(i), "");
            }

            if (null != ad.getComplianceInfo() && !TextUtils.isEmpty(ad.getComplianceInfo().getAppVersion()) && !TextUtils.isEmpty(ad.getComplianceInfo().getDeveloperName())) {
                adData.setAppInfo(new TemplateDescriptor(ad.getComplianceInfo().getAppVersion(), ad.getComplianceInfo().getDeveloperName()));
            }
        }
        else {
            LogUtil.info("TTBigBanner", "tt BannerAd is null");
        }
        return adData;
    }

    /**
     * clickArea is 0 for privacy, 1 for permissions and 2 for app description, as the template
     * callbacks pass it. Nothing happens when destroyed, without a privacy listener, or before
     * compliance info was captured.
     */
    private void reportComplianceEvent(int clickArea) {
        if(this.adListener.isDestroyed()) {
            return;
        }
        ComplianceInfo info = TTBannerAd.this.complianceInfo;
        if (privacyController != null && info != null) {
            privacyController.open(context, clickArea, info, null);
        }
    }

    /**
     * Returns null for a null map; otherwise returns a new HashMap with each non-null entry
     * copied.
     */
    private HashMap<String, String> convertPermissions(Map<String, String> permsMap) {
        if(null == permsMap) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator permsIterator = permsMap.entrySet().iterator();
        if(null != permsIterator) {
            while (permsIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) permsIterator.next();
                if(null != entry) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return map;
    }

    /**
     * 广告view接口交互事件
     * */
    private class TTBannerInteractionListener implements TTNativeAd.AdInteractionListener {

        private final String requestId;

        public TTBannerInteractionListener(String requestId) {
            this.requestId = requestId;
        }
        /**
         * Only logs; clicks reach the listener from onAdCreativeClick.
         */
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            LogUtil.debug("TTBigBanner", "TTBannerAd onAdClicked");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            LogUtil.info("TTBigBanner", "TTBannerAd onAdCreativeClick ");
            if(TTBannerAd.this.adListener.isDestroyed()) {
                return;
            }
            // The click is forwarded with an empty string as its third argument.
            TTBannerAd.this.adListener.onClick(posId, this.requestId, "");
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            LogUtil.info("TTBigBanner", "TTBannerAd onAdShow");
            if(TTBannerAd.this.adListener.isDestroyed()) {
                return;
            }
            // Show is reported once the SDK signals it, unless destroyed.
            TTBannerAd.this.adListener.onShow(posId, this.requestId);
        }

    }

    /**
     * 自定义模板交互事件
     * */
    private class TTBannerTemplateListener implements TemplateView.ClickAction{

        /**
         * This is the start of request handling, not of rendering, so reported durations cover
         * load, image download and render.
         */
        private final long startTime;
        private final String requestId;
        public TTBannerTemplateListener(String requestId, long startTime) {
            this.requestId = requestId;
            this.startTime = startTime;
        }

        @Override
        public void onVisibilityChanged(View view, int state, boolean inClick) {

        }

        @Override
        public void onClickGuard(View view, int[] location, boolean disallowClick) {

        }

        @Override
        public void onBlankClick(int[] location) {

        }

        @Override
        public void onExtraInfo(@Nullable Map<String, String> map) {

        }

        @Override
        public void onCloseClick(View view, int[] location) {
            LogUtil.info("TTBigBanner", "tt banner onCloseClick ");
            if(TTBannerAd.this.adListener.isDestroyed()) {
                return;
            }
            // Close comes from the template, not the SDK listener.
            TTBannerAd.this.adListener.onClose(posId, this.requestId);
        }

        @Override
        public void onButtonClick(View view, int[] location) {

        }

        @Override
        public void onTitleClick(View view, int[] location) {

        }

        @Override
        public void onDescClick(View view, int[] location) {

        }

        @Override
        public void onIconClick(View view, int[] location) {

        }

        @Override
        public void onImageClick(View view, int[] location) {

        }

        @Override
        public void onVideoClick(View view, int[] location) {

        }

        @Override
        public void onPrivacyClick(View view, int[] location) {
            // Area 0 opens privacy info; permissions use 1 and app description uses 2 below.
            reportComplianceEvent(0);
        }

        @Override
        public void onPermissionClick(View view, int[] location) {
            reportComplianceEvent(1);
        }

        @Override
        public void onAppDescClick(View view, int[] location) {
            reportComplianceEvent(2);
        }

        @Override
        public void onClick(int[] location) {

        }

        @Override
        public void onAreaClick(int area, int[] location) {

        }

        @Override
        public void onViewClick(View view, int[] location) {

        }

        @Override
        public void onVideoProgress(long current, long total) {

        }

        /**
         * Destroys only the failed template; lastTemplate and container are left alone, so an
         * earlier banner stays on screen. Reports -1 with the template's code in the message.
         */
        @Override
        public void onRenderFail(int code) {
            if(TTBannerAd.this.adListener.isDestroyed()){
                LogUtil.info("TTBigBanner", "tt banner onRenderFail is destroy");
                return;
            }
            currentTemplate.destroy();
            TTBannerAd.this.adListener.onLoadFailed(posId, this.requestId, -1, -1, SystemClock.elapsedRealtime() - startTime, "tt code:" + code + " ,msg: render fail");
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onVideoPause(long current, long total) {

        }

        /**
         * The old template is destroyed before lastTemplate is replaced, and the container is
         * cleared so it holds one view at a time. Success is reported only after the new view is
         * attached.
         */
        @Override
        public void onRenderSuccess() {
            if(TTBannerAd.this.adListener.isDestroyed()){
                LogUtil.info("TTBigBanner", "tt banner is destroy");
                return;
            }
            if (lastTemplate != null) {
                lastTemplate.destroy();
            }
            lastTemplate = currentTemplate;
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(lastTemplate.getView(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            TTBannerAd.this.adListener.onLoadSuccess(posId, this.requestId, SystemClock.elapsedRealtime() - startTime);
        }

        @Override
        public void onDecodeFailed(int code) {

        }

        @Override
        public void onVideoResume(long current, long total) {

        }

        @Override
        public void onVideoComplete(long current, long total) {

        }
    }

    /**
     * Reads the price of the ad in feedAd, which is null before the first successful load and
     * after destroy.
     */
    @Override
    public int getEcpm() {
        return TikTokBiddingUtils.getPrice(feedAd);
    }

    /**
     * Only price is forwarded as a loss; secondInfo and priceInfo are not used.
     */
    @Override
    public void sendBiddingResult(int price, String secondInfo, int priceInfo) {
        TikTokBiddingUtils.sendLoss(feedAd, price);
    }

    @Override
    public void sendBiddingWin(int price) {
        TikTokBiddingUtils.sendWin(feedAd);
    }

    /**
     * Does nothing; losses reach the SDK only through sendBiddingResult.
     */
    @Override
    public void onBiddingLoss(int winEcpm) {
    }

    /**
     * Releases the privacy listener, destroys and drops the ad, and destroys the shown template.
     * The destroyed flag checked elsewhere lives in adListener and is not set here.
     */
    @Override
    public void destroy() {
        if (null != privacyController) {
            privacyController.release();
        }
        if (this.feedAd != null) {
            this.feedAd.destroy();
        }
        feedAd = null;
        if (null != lastTemplate) {
            lastTemplate.destroy();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Screen width by 60 percent of it; a width of 1080 gives 1080 by 648.
     */
    private TemplateSize createAdSize(Context context) {
        int width = ScreenUtil.getScreenWidth(context);
        int height = (int) (width * 0.6);
        return new TemplateSize(width, height);
    }
}
