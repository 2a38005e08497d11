/*
 * Adapts one SDK feed ad (TTFeedAd) to the NativeAdItem interface: the text, icon, image and style
 * getters read from the feed ad, and the icon and image lists are converted into NativeAdDataImpl
 * and cached once built. bindAdToView must come first, because it stores the container and click
 * views and registers them with the SDK. bindMediaView later adds the media frame, registers again
 * and places the SDK's video view in that frame. The shared interactionListener turns SDK clicks
 * and shows into reporter calls and AdInteraction callbacks, with flags that limit listener
 * notification to the first click of each kind and to a single exposure. The SDK's compliance data
 * drives the privacy view binding and getAppDetailInfo, and bidding calls go to
 * TikTokBiddingUtils.
 */
package com.ixtavio.mobad.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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
import com.ixtavio.mobad.banner.AdErrorUtil;
import com.ixtavio.mobad.common.util.ViewUtil;
import com.ixtavio.mobad.mobks.PrivacyClickBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TtNativeAdData extends BaseNativeAd implements NativeAdItem {

    private View adView;
    private List<NativeAdData> icons;
    private NativeAdData logo;
    private List<NativeAdData> images;
    /**
     * Views the SDK treats as click targets. bindAdToView fills it and bindMediaView adds the
     * media frame, then the whole set is registered again. destroy empties it.
     */
    private List<View> clickViews = new ArrayList<>();
    /**
     * Kept so onAdCreativeClick can tell, by reference identity, whether the clicked view was one
     * of the creative views.
     */
    private List<View> creativeViews = new ArrayList<View>();

    private AdInteraction adListener;
    private ComplianceListener privacyHelper;
    private TTFeedAd feedAd;
    private FrameLayout container;
    private FrameLayout mediaView;
    private AdMediaCallback videoListener;
    private ComplianceInfo complianceInfo;
    private ComplianceInfoWrapper complianceInfoWrapper;

    /**
     * These flags are only ever set to true. exposed gates onAdShow, while clicked and
     * creativeClicked track the two click kinds separately, so a first ordinary click and a first
     * creative click each count as first.
     */
    private boolean exposed = false;
    private boolean clicked = false;
    private boolean creativeClicked = false;
    private AdReporter reporter;
    private String posId;
    private String traceId;
    /**
     * Price stored by setExposureEcpm and sent with the show report; it stays 0 until set.
     */
    private int biddingPrice;



    /**
     * Copies the SDK's compliance data when it exists: the privacy URL, a converted permissions
     * map and the function description URL go into ComplianceInfo, and the raw object is wrapped
     * for getAppDetailInfo. When the SDK returns none, both stay null, which makes bindCompliance
     * a no-op and getAppDetailInfo return null.
     */
    public TtNativeAdData(TTFeedAd ad, String sdkPosId, NativeAdData logo, String traceId,
                          ComplianceListener helper, AdReporter reporter) {
        this.reporter = reporter;
        this.feedAd = ad;
        this.logo = logo;
        this.posId = sdkPosId;
        this.traceId = traceId;
        this.privacyHelper = helper;
        ComplianceInfo info = null;
        com.bytedance.sdk.openadsdk.ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        LogUtil.debug("TTNativeAdData", "tt complianceInfo = " + complianceInfo);
        if (null != complianceInfo) {
            info = new ComplianceInfo(complianceInfo.getPrivacyUrl(),
                    convertPermissions(complianceInfo.getPermissionsMap()),
                    complianceInfo.getFunctionDescUrl());

            this.complianceInfoWrapper = new ComplianceInfoWrapper(complianceInfo);
        }
        this.complianceInfo = info;
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return feedAd.getDescription();
    }

    @Override
    public List<NativeAdData> getIconList() {
        // Built on the first call and reused after that. When the ad has no icon, icons stays null
        // and the check runs again on the next call.
        if(null != icons) {
            return icons;
        }
        if(null != feedAd.getIcon()) {
            icons = new ArrayList<NativeAdData>();
            // Each entry carries the image URL and an empty second field.
            icons.add(new NativeAdDataImpl(feedAd.getIcon().getImageUrl(),""));
        }
        return icons;
    }

    @Override
    public List<NativeAdData> getImageList() {
        if(null != images) {
            return images;
        }
        // A null SDK list yields null, which is not cached, so a later call converts again.
        images = convertImages(feedAd.getImageList());
        return images;
    }

    @Override
    public int getAdStyle() {
        // Translates SDK image modes to this module's style codes: mode 2 gives 7, 3 gives 6, 4
        // gives 8, 5 gives 13 and 16 gives 15. Any other mode falls through to 0.
        switch(feedAd.getImageMode()) {
            case 2:
                return 7;
            case 3:
                return 6;
            case 4:
                return 8;
            case 5:
                return 13;
            case 16:
                return 15;
        }
        return 0;
    }

    @Override
    public int getVideoDuration() {
        // Scales the SDK duration by 1000 and truncates toward zero, so 12.3456 becomes 12345.
        return (int)(feedAd.getVideoDuration() * 1000D);
    }

    @Override
    public NativeAdData getMaterialInfo() {
        return logo;
    }

    @Override
    public boolean isAdValid() {
        return true;
    }

    @Override
    public String getSourceName() {
        return "";
    }

    @Override
    public String getButtonText() {
        return feedAd.getButtonText();
    }

    @Override
    public void setAdInteraction(AdInteraction listener) {
        this.adListener = listener;
    }

    @Override
    public void bindAdToView(Context context, FrameLayout adContainer, BindParams param, List<View> clickViews, List<View> creativeViews) {
        // Returns without binding if the container, the click list or the ad is missing. A null
        // creative list is allowed and is passed on as is.
        if(null == adContainer || null == clickViews || null == feedAd) {
            return;
        }
        LogUtil.debug("TTNativeAdData", "bind to view");
        this.container = adContainer;
        // Appends instead of replacing, so repeated binds keep earlier views and may hold a view
        // twice.
        this.clickViews.addAll(clickViews);
        if(null != creativeViews && creativeViews.size() > 0) {
            this.creativeViews.addAll(creativeViews);
        }
        // The SDK receives the caller's lists, not the copies. The copies are used later, when
        // bindMediaView registers again.
        feedAd.registerViewForInteraction(adContainer,clickViews,creativeViews,interactionListener);
    }


    private List<NativeAdData> convertImages(List<TTImage> list) {
        if(null == list) {
            return null;
        }
        List<NativeAdData> results = new ArrayList<>();
        for(TTImage image : list) {
            results.add(new NativeAdDataImpl(image.getImageUrl(),""));
        }

        return results;
    }


    /**
     * The video listener is stored before the checks, so a missing frame or container can still be
     * reported through it. This must run after bindAdToView, because it needs container. If called
     * first, it reports 10210 and returns.
     */
    @Override
    public void bindMediaView(Context context, FrameLayout frameLayout, AdMediaCallback videoListener) {

        if(null != videoListener) {
            this.videoListener = videoListener;
        }
        if(null == frameLayout || null == container) {
            notifyAdFailed(10210, "MediaView container is null");
            return;
        }
        if(null == feedAd || !(feedAd instanceof TTFeedAd)) {
            return;
        }

        // Adds the media frame to the click targets once and registers the whole set again,
        // because the frame only becomes known here.
        if(null != clickViews) {
            if(!clickViews.contains(frameLayout)) {
                clickViews.add(frameLayout);
            }
            feedAd.registerViewForInteraction(container, clickViews,creativeViews,interactionListener);
        }

        mediaView = frameLayout;
        // Only the error, start and complete events reach videoListener. Error codes pass through
        // TikTokErrorMapper, and the message carries the mapped code and the SDK's extra code. The
        // other events only log.
        feedAd.setVideoAdListener(
                new TTFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoLoad(TTFeedAd ttFeedAd) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoLoad");
                    }

                    @Override
                    public void onVideoError(int eCode, int extraCode) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoError");
                        if(null != TtNativeAdData.this.videoListener) {
                            TtNativeAdData.this.videoListener.onVideoError(TikTokErrorMapper.mapErrorCode(eCode),
                                    "tt errorCode:"+TikTokErrorMapper.mapErrorCode(eCode)+",error msg:"+extraCode);
                        }
                    }

                    @Override
                    public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoAdStartPlay");
                        if(null != TtNativeAdData.this.videoListener) {
                            TtNativeAdData.this.videoListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoAdPaused");
                    }

                    @Override
                    public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoAdContinuePlay");
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onProgressUpdate");
                    }

                    @Override
                    public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                        LogUtil.debug("TTNativeAdData", "TTNativeAdData onVideoAdComplete");
                        if(null != TtNativeAdData.this.videoListener) {
                            TtNativeAdData.this.videoListener.onVideoComplete();
                        }
                    }
                });
        // A View can have only one parent, so an adView that already sits in another parent is
        // detached before it is added. When it already sits in mediaView, nothing changes.
        adView = feedAd.getAdView();
        if(adView != null){
            if(adView.getParent() == null){
                mediaView.removeAllViews();
                mediaView.addView(adView);
            }
            else if(mediaView != adView.getParent()){
                ((ViewGroup)adView.getParent()).removeView(adView);
                mediaView.removeAllViews();
                mediaView.addView(adView);
            }
        }
    }

    /**
     * One listener object is shared by the registrations in bindAdToView and bindMediaView, so
     * click and show state lives in this instance's fields whichever view triggered the event.
     */
    private TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            // Only logs; clicks are reported through onAdCreativeClick.
            LogUtil.debug("TTNativeAdData", "TTNativeAdData onAdClicked");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            LogUtil.debug("TTNativeAdData", "TTNativeAdData onAdCreativeClick");
            boolean isCreativeClick = false;
            // A click counts as creative only when the exact view object is in creativeViews. A
            // null view or an empty list makes it an ordinary click.
            if(null != view && !creativeViews.isEmpty()) {
                for(int i =0; i < creativeViews.size(); i++) {
                    if(creativeViews.get(i) == view) {
                        isCreativeClick = true;
                    }
                }
            }

            // Worked trace: on the first creative click creativeClicked is false, so firstClick is
            // true, the listener is told and the flag is set. A second creative click reports
            // firstClick false and notifies nobody, while the first ordinary click after it still
            // counts as first.
            boolean firstClick = isCreativeClick? !creativeClicked: !clicked;
            // The report goes out on every click, before the flags change. Only the listener call
            // below is limited to once per kind.
            reporter.reportClick(posId, traceId, TikTokClickTypeMapper.mapInteractionType(ttNativeAd.getInteractionType()),
                    firstClick, ViewUtil.getClickInfo(view),
                    AdErrorUtil.getViewInfo(container));
            if(!(isCreativeClick ? creativeClicked: clicked)) {
                if(null != adListener) {
                    if(isCreativeClick) {
                        // Creative clicks reach the listener as onClick(1), posted to the main
                        // looper of the clicked view's context. Ordinary clicks reach it as
                        // onClick(2), called directly on the current thread.
                        notifyAdClick(view);
                    } else {
                        adListener.onClick(2);
                    }
                }
            }
            if(isCreativeClick) {
                creativeClicked = true;
            } else {
                clicked = true;
            }

        }

        // Exposure is reported and forwarded once per instance. The price sent is whatever
        // setExposureEcpm stored before this point, or 0 otherwise.
        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            LogUtil.debug("TTNativeAdData", "TTNativeAdData onAdShow");
            if(!exposed) {
                //上报曝光统计
                reporter.reportShow(posId, traceId, !exposed,
                        biddingPrice,AdErrorUtil.getViewInfo(container));
                exposed = true;
                if(null != adListener) {
                    adListener.onExposure();
                }
            }
        }

    };



    @Override
    public boolean isValid(String pkg) {
        return true;
    }


    @Override
    public void destroy() {
        // Detaches the SDK video view from the media frame and releases the privacy helper. The
        // binding lists are cleared, so the views they hold are no longer referenced here.
        if(null != mediaView && null!= adView){
            mediaView.removeView(adView);
        }

        if(null != privacyHelper) {
            privacyHelper.release();
        }
        if(null != clickViews) {
            clickViews.clear();
        }
        if(null != creativeViews) {
            creativeViews.clear();
        }
    }
    
    @Override
    public void bindComplianceView(Context context, List<View> privacyViews, NativeAdItem.ViewCallback privacyListener, List<View> permissionViews, NativeAdItem.ViewCallback permissionListener) {
        // The privacy and permission lists must both be non-empty. Function views are not bound on
        // this path and are passed as null.
        if(null == context || null == privacyViews || privacyViews.size() <= 0 || null == permissionViews || permissionViews.size() <= 0) {
            LogUtil.debug("TTNativeAdData","bind to Compliance view but null params "+ context+","+privacyViews+","+permissionViews);
            return;
        }

        bindCompliance(context, privacyViews, privacyListener, permissionViews, permissionListener, null, null);
    }

    @Override
    public void bindComplianceViews(Context context, List<View> privacyViews, NativeAdItem.ViewCallback privacyListener, List<View> permissionViews, NativeAdItem.ViewCallback permissionListener, List<View> functionViews, NativeAdItem.ViewCallback functionListener) {
        // Same checks as bindComplianceView, plus a non-empty function view list.
        if(null == context || null == privacyViews || privacyViews.size() <= 0 || null == permissionViews
                || permissionViews.size() <= 0 || null == functionViews || functionViews.size() <= 0) {
            LogUtil.debug("TTNativeAdData","bind to Compliance view but null params "+ context+","+privacyViews+","+permissionViews+","+functionViews);
            return;
        }

        bindCompliance(context, privacyViews, privacyListener,permissionViews, permissionListener, functionViews, functionListener);
    }

    private void bindCompliance(Context context, List<View> privacyViews, NativeAdItem.ViewCallback privacyListener, List<View> permissionViews, NativeAdItem.ViewCallback permissionListener, List<View> functionViews, NativeAdItem.ViewCallback functionListener) {
        // complianceInfo is null when the SDK supplied no compliance data at construction. In that
        // case no view gets a listener.
        if(null == complianceInfo) {
            LogUtil.debug("TTNativeAdData","bind to Compliance view but without complianceInfo");
            return;
        }
        LogUtil.debug("TTNativeAdData","bind to Compliance view");
        // Each callback is wrapped even when it is null, and the wrapper turns a null callback
        // into no-ops.
        PrivacyClickBinder.bindPrivacyListeners(context, privacyViews, new ComplianceClickListener(privacyListener),
                permissionViews,  new ComplianceClickListener(permissionListener),
                functionViews,  new ComplianceClickListener(functionListener),
                privacyHelper, complianceInfo);
    }

    /**
     * Copies every non-null entry into a new HashMap. A null map gives null and an empty map gives
     * an empty map.
     */
    private HashMap<String ,String> convertPermissions(Map<String ,String> permissions) {
        if(null == permissions) {
            return null;
        }
        HashMap<String ,String> result =  new HashMap<String ,String> ();
        Iterator<Map.Entry<String, String>> entries = permissions.entrySet().iterator();
        if(null != entries) {
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if(null != entry) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }


    /**
     * Adapts NativeAdItem.ViewCallback to PrivacyClickBinder.PrivacyClickCallback. A null
     * delegate turns both callbacks into no-ops.
     */
    public static class ComplianceClickListener implements PrivacyClickBinder.PrivacyClickCallback {
        private NativeAdItem.ViewCallback listener;

        public ComplianceClickListener(NativeAdItem.ViewCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onViewClick(View view) {
            if(null == this.listener) {
                return;
            }
            listener.onClick(view);
        }

        @Override
        public void onDismiss() {
            if(null == this.listener) {
                return;
            }
            listener.onDismiss();
        }
    }

    @Override
    public AppDetailInfo getAppDetailInfo() {
        // Null when the SDK had no compliance info at construction.
        return complianceInfoWrapper;
    }

    @Override
    public String getDeepLink() {
        return null;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    /**
     * Reports only when a video listener was stored. The callback is posted to the main looper,
     * and a null message becomes an empty string.
     */
    private void notifyAdFailed(final int errorCode, final String errMsg){
        LogUtil.debug("TTNativeAdData", "notifyOnAdFailed code="+errorCode+",msg="+(null != errMsg ? errMsg : "null"));
        if(null != videoListener) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    videoListener.onVideoError(errorCode, null != errMsg ? errMsg : "");
                }
            });
        }
    }

    /**
     * Posts to the main looper of the clicked view's context. adListener is read again when the
     * task runs, so a listener set to null in the meantime is skipped.
     */
    private  void notifyAdClick(View view) {
        (new Handler(view.getContext().getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if(null != adListener) {
                    adListener.onClick(1);
                }
            }
        });
    }


    public static class ComplianceInfoWrapper implements AppDetailInfo {
        com.bytedance.sdk.openadsdk.ComplianceInfo complianceInfo;

        public ComplianceInfoWrapper(com.bytedance.sdk.openadsdk.ComplianceInfo complianceInfo) {
            this.complianceInfo = complianceInfo;
        }

        @Override
        public String getVersionName() {
            // Each getter returns null when the wrapper holds a null object, although the
            // constructor of the outer class only builds it with a non-null one.
            if(null == complianceInfo) {
                return null;
            }
            return complianceInfo.getAppVersion();
        }

        @Override
        public String getAuthorName() {
            if(null == complianceInfo) {
                return null;
            }
            return complianceInfo.getDeveloperName();
        }

        @Override
        public String getAppName() {
            if(null == complianceInfo) {
                return null;
            }
            return complianceInfo.getAppName();
        }
    }

    @Override
    public int getPrice() {
        // The price comes from the SDK ad through TikTokBiddingUtils.
        return TikTokBiddingUtils.getPrice(feedAd);
    }

    @Override
    public void reportLoss(int lossReason, String adnId,int secondPrice) {
        // Only the loss reason is forwarded; adnId and secondPrice are not used.
        TikTokBiddingUtils.sendLoss(feedAd, lossReason);
    }

    @Override
    public void reportWin(int price) {
        // The winning price argument is not passed on.
        TikTokBiddingUtils.sendWin(feedAd);
    }

    @Override
    public void setExposureEcpm(int price) {
        // Read by onAdShow, so it must be set before the first exposure for its value to be
        // reported.
        this.biddingPrice = price;
    }
}
