/*
 * Loads one native ad through a loader, downloads the ad's first image, renders it into a feed
 * template and places that template in the RelativeLayout returned by getView(). Control runs from
 * doLoad to onNativeAdLoad, which applies state, empty-list, VIP and price-threshold checks. It
 * then goes to renderBanner, the image download, and a main-thread Runnable that builds and
 * renders the template. BannerRenderListener.onRenderSuccess swaps the new view in and reports
 * success. The fields nativeAd, template and previousTemplate are shared by these steps and by
 * destroy(), and callbacks return early in state 5, the state in which destroy() does nothing.
 */
package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseAdController;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.common.image.ImageLoader.ImageInfo;
import com.ixtavio.mobad.common.image.ImageLoader.ImageLoadCallback;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.common.util.ViewUtil;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.data.TemplateDescriptor;
import com.ixtavio.mobad.template.feed.FeedTemplateBuilder;
import com.ixtavio.mobad.template.main.TemplateSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each load reuses the same container and loader. Each successful render replaces the previously
 * shown template.
 */
public class KsBannerAdImpl extends BaseAdController {

    /**
     * Holds the ad from the latest load. Methods read it into a local before use because destroy()
     * sets it to null. While it is null, getEcpm returns 0 and reportWin and reportLoss do
     * nothing.
     */
    private KsNativeAd nativeAd;
    private Context appContext;
    private AdReporter adReporter;
    /**
     * Created once in the constructor and handed out by getView(). Its children are replaced on
     * each render success and removed on a close click.
     */
    private RelativeLayout container;
    /**
     * Holds the template built by the latest image callback. It becomes visible only when
     * onRenderSuccess moves it into previousTemplate and the container.
     */
    private TemplateView template;
    /**
     * Set from the loaded ad's privacy, permission and introduction URLs just before rendering.
     * notifyCompliance does nothing while it is null.
     */
    private ComplianceInfo complianceInfo;
    private String posId;

    private final KsScene scene;
    /**
     * Fixed once in the constructor. renderBanner builds template id 3 for DEFAULT_CARD and 2044
     * otherwise.
     */
    private CardStyle cardStyle;
    //宽高比等于该值时使用样式卡片
    private float cardRatio = 2.9285715f;
    private ComplianceListener complianceListener;
    private ImageLoader imageLoader;
    /**
     * Holds the template currently in the container. It is destroyed when a newer render succeeds,
     * and also in destroy().
     */
    private TemplateView previousTemplate;
    private boolean isStyleCard;
    private AdMaterialConfig adConfig;

    /**
     * Carries the price passed to reportShow. Each doLoad resets it to 0, and setReportCode sets
     * it.
     */
    private int biddingPrice;
    /**
     * Created once, keyed by the slot id and the scene id converted to a string, and reused for
     * every load.
     */
    private AdLoader loader;

    /**
     * Only the application context is kept, not the activity. A null size, or a zero width or
     * height, selects DEFAULT_CARD without computing a ratio.
     */
    public KsBannerAdImpl(Activity activity, String slotId, long sceneId, AdSizeInfo adSizeInfo, PrivacyInfo privacyInfo, AdRequestParams requestParams, ImageLoader imageLoader, AdMaterialConfig adMaterialConfig, AdReporter mAdReporter) {
        super(requestParams);
        this.appContext = activity.getApplicationContext();
        this.adReporter = mAdReporter;
        this.imageLoader = imageLoader;
        adConfig = adMaterialConfig;

        this.posId = slotId;
        loader = KsAdLoaderFactory.create(adReporter, AdRequestKeys.of(posId, Long.toString(sceneId)));
        if(adSizeInfo == null || adSizeInfo.height == 0 || adSizeInfo.width == 0){
            cardStyle = CardStyle.DEFAULT_CARD;
        }else {
            isStyleCard = isStyleCardRatio(adSizeInfo);
            if (isStyleCard) {
                cardStyle = CardStyle.STYLE_CARD;
            } else {
                cardStyle = CardStyle.DEFAULT_CARD;
            }
        }
        if (privacyInfo != null) {
            complianceListener = privacyInfo.getComplianceListener();
        }

        this.scene = new KsScene.Builder(sceneId).build();
        container = new RelativeLayout(appContext);
    }

    /**
     * Compares width divided by height with cardRatio using exact float equality. Only sizes whose
     * quotient rounds to that same float select STYLE_CARD. For example, 1080 by 1920 gives 0.5625
     * and falls back to DEFAULT_CARD.
     */
    private boolean isStyleCardRatio(AdSizeInfo adSizeInfo){
        float curRatio = (float)adSizeInfo.width/adSizeInfo.height;
        return curRatio == cardRatio;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        //ks不需要view的宽高信息
    }

    /**
     * Starts an asynchronous request and returns true at once. The outcome reaches callers only
     * through notifyLoadFailed or, after rendering, notifyLoadSuccess. startTime is captured once,
     * so every failure or success report for this request carries the time elapsed since this
     * call.
     */
    @Override
    protected boolean doLoad(final String requestId) {
        adReporter.onLoadStart();
        // Reset on every load, so a show is reported with price 0 unless setReportCode() is
        // called after this load.
        biddingPrice = 0;
        final long startTime = SystemClock.elapsedRealtime();
        loader.load(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.info("ks_KSBannerAd", "KSBannerAd onError msg=" + msg);
                adReporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =" + msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                LogUtil.info("ks_KSBannerAd", "KSBannerAd onFeedAdLoad");
                // A result that arrives after destroy() is dropped without any report or
                // notification.
                if(getState() == 5){
                    LogUtil.debug("ks_KSBannerAd", "onAdLoaded ks banner destroy");
                    return;
                }
                if(list == null || list.isEmpty()){
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(10004, "ks Native load null");
                    LogUtil.debug("ks_KSBannerAd", "ks banner load null");
                    return;
                }
                // Only the first ad in the list is used. It stays in nativeAd even if the VIP or
                // threshold check below rejects it.
                nativeAd = list.get(0);
                if(nativeAd == null){
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(10004, "ks banner load null");
                    LogUtil.debug("ks_KSBannerAd", "ks banner load null");
                    return;
                }
                // When adReporter.isVipEnabled(2) is true, the fetched ad is treated as a failure
                // and an extra event is reported.
                if(adReporter.isVipEnabled(2)){
                    adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startTime);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(posId));
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("ks_KSBannerAd", "vip is enable");
                    return;
                }
                // A positive threshold above the ad's eCPM rejects the ad. For example, a
                // threshold of 500 against an eCPM of 300 fails with -1, while a threshold of 0 or
                // less skips the check. getEcpm reads the nativeAd assigned above, so this check
                // must come after that assignment.
                long threshold = adReporter.getPriceThreshold();
                if (threshold > 0 && threshold > getEcpm()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("isBiddingSucWithThreshold", String.valueOf(false));
                    adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startTime, map);
                    notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("ks_KSBannerAd", "price is lower than threshold");
                    return;
                }
                complianceInfo = new ComplianceInfo(nativeAd.getAppPrivacyUrl(), nativeAd.getPermissionInfoUrl(), nativeAd.getIntroductionInfoUrl());
                renderBanner(requestId,startTime);
            }
        });
        // Reported on every call after load() has been started, whatever the later outcome.
        adReporter.reportRequest(appContext, posId, 2);
        return true;
    }


    /**
     * Expects nativeAd to be set. Any failure before a template exists is reported with 10004 and
     * ends the load. Once a template renders, the outcome comes from BannerRenderListener.
     */
    public void renderBanner(final String requestId,final long startTime){
        final KsNativeAd ad = nativeAd;
        if(ad == null){
            adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
            notifyLoadFailed(10004, "ks banner load null");
            LogUtil.debug("ks_KSBannerAd", "ks BannerAd is null");
            return;
        }
        // url stays empty when the image list is null or empty, when its first entry is null, or
        // when that entry has an empty URL. Each of these cases ends with the render-failed report
        // below.
        String url = "";
        if(ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            KsImage image = ad.getImageList().get(0);
            if(image != null){
                url = image.getImageUrl();
            }
        }
        if(TextUtils.isEmpty(url)){
            adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
            notifyLoadFailed(10004, "ks code:10004 ,msg:render failed");
            return;
        }
        final ImageInfo imageInfo = new ImageInfo(url, "");
        final List<ImageInfo> images = new ArrayList<>();
        images.add(imageInfo);
        imageLoader.loadImages(images, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url) {

            }

            @Override
            public void onLoadFailed(String url, int httpCode) {

            }

            @Override
            public void onLoadSuccess() {
                // onLoadSuccess is the only callback that acts, so a failed download is caught below
                // by an empty local path. The state is checked here and again inside the posted
                // Runnable, because destroy() may run between the two.
                if(getState() == 5){
                    return;
                }
                // Building the template and registering views touch Android views, so this work is
                // posted to the main thread.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getState() == 5){
                            return;
                        }
                        String imgUrl = imageLoader.getCachePath(imageInfo);
                        if(TextUtils.isEmpty(imgUrl)){
                            adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startTime);
                            notifyLoadFailed(10004, "ks code:10004 ,msg:render failed");
                            return;
                        }
                        View bannerView;
                        // The two branches differ only in the template id. The content view and
                        // template.getView() are both put in the interaction map with the value 2.
                        if(cardStyle.code == CardStyle.DEFAULT_CARD.code){
                            FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createImageTemplate(appContext, buildTemplateSize(appContext), 3, adConfig, false);
                            bannerView = builder.getContentView();
                            template = builder;
                        }else{
                            FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createImageTemplate(appContext, buildTemplateSize(appContext), 2044, adConfig, false);
                            bannerView = builder.getContentView();
                            template = builder;
                        }
                        // BannerRenderListener is attached before render(). Its onRenderSuccess is
                        // where the template is added to the container and load success is
                        // reported.
                        template.setClickAction(new BannerRenderListener(KsBannerAdImpl.this, requestId, startTime));
                        template.render(buildBannerData(imgUrl));
                        Map<View, Integer> map = new HashMap<>();
                        map.put(bannerView, 2);
                        map.put(template.getView(), 2);
                        // A new listener is created for each render, so its clicked and shown
                        // flags start false for every loaded ad. The first click and the first
                        // show of each ad are therefore flagged as first to the reporter.
                        BannerInteractionListener interactionListener = new BannerInteractionListener(KsBannerAdImpl.this, requestId);
                        // Registers the container and the mapped views with the ad, which then
                        // delivers clicks and shows to interactionListener.
                        ad.registerViewForInteraction(null, container, map, interactionListener);
                    }
                });
            }
        });
    }



    /**
     * type is 0 for privacy, 1 for permission and 2 for app description, as sent by the
     * BannerRenderListener clicks. It does nothing after destroy(), when there is no compliance
     * listener, or before an ad has loaded.
     */
    private void notifyCompliance(int type){
        if(getState() == 5){
            return;
        }
        ComplianceInfo info = complianceInfo;
        if (complianceListener != null && info != null) {
            complianceListener.open(appContext, type, info, null);
        }
    }

    /**
     * Uses the full screen width and 0.6 of it as the height, regardless of AdSizeInfo. For
     * example, a screen 1080 px wide gives a 1080 by 648 template.
     */
    private TemplateSize buildTemplateSize(Context context){
        int screenWidth = ScreenUtil.getScreenWidth(context);
        //获取高度，将屏幕的总宽度乘以比例系数得到高度
        int height = (int)(screenWidth * 0.6);
        return new TemplateSize(screenWidth, height);
    }

    /**
     * Returns null when nativeAd is null. The title is the ad's app name, and the label and button
     * text are fixed.
     */
    private TemplateAdData buildBannerData(String url){
        KsNativeAd ad = nativeAd;
        if(ad == null){
            LogUtil.debug("ks_KSBannerAd", "ks BannerAd is null");
            return null;
        }
        TemplateAdData data = new TemplateAdData();
        //添加广告样式数据，包含描述、应用名、图片等信息
        data.setDesc(ad.getAdDescription())
                .setTitle(ad.getAppName())
                .setShowAdFlag(true)
                .setAdLabel("广告").setButtonText("点击打开");
        data.addImage(url, "");

        // App info is attached only when the version and the corporation name are both non-empty
        // and the interaction type is 1.
        if(!TextUtils.isEmpty(ad.getAppVersion()) &&
                !TextUtils.isEmpty(ad.getCorporationName())){
            if(ad.getInteractionType() == 1){
                TemplateDescriptor descriptor = new TemplateDescriptor(ad.getAppVersion(), ad.getCorporationName());
                data.setAppInfo(descriptor);
            }
        }
        return data;
    }


    /**
     * A second call while in state 5 does nothing. Otherwise it releases the compliance listener
     * and both templates. It also clears the ad, so afterwards reportWin and reportLoss do nothing
     * and getEcpm returns 0.
     */
    @Override
    public void destroy() {
        if(5 == getState()){
            return;
        }
        super.destroy();
        if(complianceListener != null) {
            complianceListener.release();
        }
        if(template != null){
            template.destroy();
        }
        if(previousTemplate != null){
            previousTemplate.destroy();
        }
        nativeAd = null;
    }

    @Override
    public void reportWin(int ecpm) {
        KsNativeAd ad = nativeAd;
        if(ad != null){
            // Passes the ad's own eCPM together with the given price.
            ad.setBidEcpm(ad.getECPM(), ecpm);
        }
    }

    @Override
    public void reportLoss(int winPrice, String lossReason, int adnId) {
        KsNativeAd ad = nativeAd;
        if(ad != null){
            ad.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public int getEcpm() {
        KsNativeAd ad = nativeAd;
        // Logs on every call. The load threshold check and onRenderSuccess both call it.
        int ecpm = ad == null ? 0 : ad.getECPM();
        LogUtil.info("ks_KSBannerAd", "KsNativeAd ecpm:" + ecpm);
        return ecpm;
    }

    @Override
    public void setReportCode(int price) {
        // Affects only shows reported after this call and before the next doLoad resets the price.
        biddingPrice = price;
    }


    /**
     * Forwards the ad's click and show callbacks to adReporter and to the owner's notifications,
     * and ignores them after destroy(). The download dialog callbacks do nothing.
     */
    private class BannerInteractionListener implements KsNativeAd.AdInteractionListener{

        private final String requestId;
        private boolean clicked;
        private boolean shown;
        private KsBannerAdImpl owner;

        public BannerInteractionListener(KsBannerAdImpl owner, String requestId){
            this.owner = owner;
            this.requestId = requestId;
        }
        @Override
        public void onAdClicked(View view, KsNativeAd ad) {
            if(owner.getState() == 5){
                LogUtil.debug("ks_KSBannerAd", "ks banner onBtnClick is destroy");
                return;
            }
            // !clicked is true only for this ad's first click. The click info and transport params
            // are taken from the container.
            adReporter.reportClick(posId, this.requestId, "", !this.clicked, ViewUtil.getClickInfo(container), AdExposureUtil.buildTransportParams(container));
            this.clicked = true;
            owner.notifyClick();
        }

        @Override
        public void onAdShow(KsNativeAd ad) {
            if(owner.getState() == 5){
                LogUtil.debug("ks_KSBannerAd", "ks banner onShow is destroy");
                return;
            }
            // Reads the outer biddingPrice at the moment of the show, so a setReportCode call made
            // before the show takes effect.
            adReporter.reportShow(posId, this.requestId, !this.shown, biddingPrice, AdExposureUtil.buildTransportParams(container));
            this.shown = true;
            owner.notifyExposure();
        }

        @Override
        public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
            return false;
        }

        @Override
        public void onDownloadTipsDialogShow() {

        }

        @Override
        public void onDownloadTipsDialogDismiss() {

        }
    }

    /**
     * Only the render outcome, the close click and the three compliance clicks act. The other
     * callbacks are empty.
     */
    private class BannerRenderListener implements TemplateView.ClickAction{

        private final String requestId;
        private final long startTime;
        private KsBannerAdImpl owner;

        public BannerRenderListener(KsBannerAdImpl owner, String requestId, long startTime){
            this.owner = owner;
            this.requestId = requestId;
            this.startTime = startTime;
        }

        @Override
        public void onVideoPause(long current, long total) {

        }

        @Override
        public void onClick(int[] location) {

        }

        @Override
        public void onAreaClick(int area, int[] location) {

        }

        @Override
        public void onExtraInfo(@Nullable Map<String, String> map) {

        }

        @Override
        public void onViewClick(View view, int[] location) {

        }

        @Override
        public void onVisibilityChanged(View view, int state, boolean inClick) {

        }

        @Override
        public void onClickGuard(View view, int[] location, boolean disallowClick) {

        }

        @Override
        public void onError(int renderCode, String msg) {

        }

        @Override
        public void onBlankClick(int[] location) {

        }

        @Override
        public void onButtonClick(View view, int[] location) {

        }

        @Override
        public void onImageClick(View view, int[] location) {

        }

        @Override
        public void onVideoResume(long current, long total) {

        }

        @Override
        public void onDecodeFailed(int code) {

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
        public void onVideoClick(View view, int[] location) {

        }

        @Override
        public void onVideoProgress(long current, long total) {

        }

        @Override
        public void onVideoComplete(long current, long total) {

        }

        @Override
        public void onRenderSuccess() {
            if(owner.getState() == 5){
                LogUtil.debug("ks_KSBannerAd", "ks banner is destroy");
                return;
            }
            // The old template is destroyed and the container is cleared before the new view is
            // added, so the container holds at most one template view. Success is reported here
            // rather than at ad load, using the eCPM of the current nativeAd.
            if(previousTemplate != null){
                previousTemplate.destroy();
            }
            previousTemplate = template;
            int viewCount = container.getChildCount();
            if(viewCount > 0){
                container.removeAllViews();
            }
            container.addView(previousTemplate.getView(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            adReporter.reportLoadSuccess(posId, this.requestId, SystemClock.elapsedRealtime() - startTime, getEcpm());
            owner.notifyLoadSuccess();
        }

        @Override
        public void onCloseClick(View view, int[] location) {
            if(owner.getState() == 5){
                LogUtil.debug("ks_KSBannerAd", "ks banner onCloseClick is destroy");
                return;
            }
            // The close is reported and notified before the views are removed. The template
            // objects are kept until the next render or destroy().
            adReporter.reportClose(posId, this.requestId);
            owner.notifyClose();
            if(container != null){
                container.removeAllViews();
            }
        }

        @Override
        public void onRenderFail(int renderResult) {
            if(owner.getState() == 5){
                LogUtil.debug("ks_KSBannerAd", "ks banner onRenderFail is destroy");
                return;
            }
            // Only the failing template is destroyed. A template already in the container stays on
            // screen.
            template.destroy();
            adReporter.reportLoadFail(posId, this.requestId, -1, SystemClock.elapsedRealtime() - startTime);
            owner.notifyLoadFailed(-1, "ks code:" + renderResult + " ,msg: render fail");
        }

        @Override
        public void onPrivacyClick(View view, int[] location) {
            notifyCompliance(0);
        }

        @Override
        public void onPermissionClick(View view, int[] location) {
            notifyCompliance(1);
        }

        @Override
        public void onAppDescClick(View view, int[] location) {
            notifyCompliance(2);
        }
    }

    /**
     * renderBanner compares code to choose the template id.
     */
    public enum CardStyle {
        DEFAULT_CARD(0),
        STYLE_CARD(1),
        ;
        public int code;

        CardStyle(int code) {
            this.code = code;
        }
    }
}
