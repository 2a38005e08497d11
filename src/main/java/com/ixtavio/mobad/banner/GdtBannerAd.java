/*
 * Wraps a GDT banner slot as a BaseAdController that picks one of two BannerAdapter
 * implementations at construction and forwards load, price and bidding reports to it. doLoad
 * records the request id and start time and hands them to the adapter, which starts the load.
 * Results come back later through the inner AdCallback, which reports to the AdReporter and then
 * notifies the base controller. On bid success the adapter's view is placed into the
 * RelativeLayout container that getView returns. The exposed and clicked flags, shared between
 * callbacks, mark whether the current ad has been shown or clicked yet.
 */
package com.ixtavio.mobad.banner;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.common.util.ViewUtil;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseAdController;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc gdt 聚合广告横幅广告
 */
public class GdtBannerAd extends BaseAdController {
    private final String TAG = "GDTBannerAd";
    private Context context;
    //横幅广告位id
    private String posId;
    private long loadStartTime;
    private String requestId;
    private AdReporter tracker;
    private RelativeLayout container;
    /**
     * Reset on each bid success, so the first exposure and the first click after it are reported
     * with a first-time flag of true.
     */
    private volatile boolean exposed = false;
    private volatile boolean clicked = false;
    /**
     * Extra code sent with each show report. It is reset to 0 at each load and set from outside
     * through setReportCode.
     */
    private int reportCode;
    private BannerAdapter adapter;
    /**
     * Screen width converted from pixels to dp; only the default banner receives it.
     */
    private final int screenWidth;
    //样式索引，支持两种样式:
    // 0为默认Banner样式，1为原生透出样式
    public enum CardStyle{
        DEFAULT_CARD(0),
        STYLE_CARD(1);
        public int value;
        CardStyle(int value){
            this.value = value;
        }
    }
    /**
     * Chosen in the constructor together with isStyleCard; both follow the same ratio test.
     */
    private CardStyle style;
    //  宽高比，为了适配原生透出模板（宽，高）
    private float aspectRatio = 2.9285715f;
    // 是否使用原生透出样式
    private boolean isStyleCard;

    /**
     * The container and the native adapter are built on the application context; only the default
     * banner receives the activity itself. Each adapter gets its own AdCallback, and that callback
     * is its only route back to this controller.
     */
    public GdtBannerAd(Activity activity, String posId, String appId, boolean isSkip, AdSizeInfo sizeInfo,
                       PrivacyInfo privacyInfo, AdRequestParams adParams, ImageLoader imageLoader,
                       AdMaterialConfig materialConfig, AdReporter tracker) {
        super(adParams);
        this.context = activity.getApplicationContext();
        this.tracker = tracker;
        this.posId = posId;
        screenWidth = ScreenUtil.pxToDp(context, ScreenUtil.getScreenWidth(context));
        container = new RelativeLayout(context);
        // With a null size or any zero dimension, the ratio test is skipped and the default banner
        // is used. Otherwise the size must match aspectRatio exactly to get the native template
        // banner; 640 by 100 gives 6.4, so it gets the default banner.
        if (sizeInfo == null ||sizeInfo.height == 0 || sizeInfo.width == 0) {
            style = CardStyle.DEFAULT_CARD;
        } else {
            isStyleCard = checkStyleCard(sizeInfo);
            if (isStyleCard){
                style = CardStyle.STYLE_CARD;
            } else {
                style = CardStyle.DEFAULT_CARD;
            }
        }
        if (isStyleCard) {
            adapter = new GdtNativeBanner(context, appId, privacyInfo, posId, imageLoader,
                    materialConfig, new AdCallback(), this.tracker);
        } else {
            adapter = new GdtDefaultBanner(activity, appId, isSkip, posId, sizeInfo,
                    screenWidth, new AdCallback(), this.tracker);
        }
    }

    /**
     * Every method reports to the tracker where needed, then notifies the base controller.
     * Adapters call these methods from their SDK and template callbacks.
     */
    public class AdCallback {
        public void onLoadFail(String posId, String requestId, int errorCode,
                               long loadTime, String msg) {
            // The raw error code is mapped before it is reported. onFail then passes the unmapped
            // code and message on to notifyLoadFailed.
            GdtBannerAd.this.tracker.reportLoadFail(posId, requestId, ErrorCodeMapper.map(errorCode),
                    loadTime, AdErrorUtil.createErrorExt(errorCode, msg));
            onFail(errorCode, msg);
        }

        public void onFail(int errCode, String errMsg) {
            notifyLoadFailed(errCode, errMsg);
            LogUtil.debug(TAG, "GDTBannerAd onFail gdt" + ",code: " + errCode + " msg " + errMsg + " code: " +
                    AdErrorUtil.createErrorExt(errCode, errMsg));
        }

        public void onClosed(String posId, String requestId) {
            GdtBannerAd.this.tracker.reportClose(posId, requestId);
            // Clears the container so the closed ad's view is gone before listeners are told.
            if (container != null) {
                container.removeAllViews();
            }
            notifyClose();
        }

        /**
         * Called once the adapter has rendered an ad. Two gates can still turn this into a failure
         * with code -1: the tracker's VIP check for 2, and a positive price threshold above the
         * ad's eCPM.
         */
        public void onBidSuccess(String posId, String requestId, long loadTime) {
            if (GdtBannerAd.this.tracker.isVipEnabled(2)) {
                GdtBannerAd.this.tracker.reportLoadFail(GdtBannerAd.this.posId, requestId, -1,
                        SystemClock.elapsedRealtime() - GdtBannerAd.this.loadStartTime);
                GdtBannerAd.this.tracker.reportEvent("event_vip_exercise",
                        AdEventParams.build(GdtBannerAd.this.posId));
                GdtBannerAd.this.notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                LogUtil.info(TAG, "vip is enable");
                return;
            }
            long thresholdPrice = GdtBannerAd.this.tracker.getPriceThreshold();
            // A threshold of 0 or less turns this check off. With a threshold of 500, an eCPM of
            // 300 fails; an eCPM of 500 passes because the test is strict.
            if (thresholdPrice > 0 && thresholdPrice > GdtBannerAd.this.getEcpm()) {
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("isBiddingSucWithThreshold", String.valueOf(false));
                GdtBannerAd.this.tracker.reportLoadFail(GdtBannerAd.this.posId, requestId, -1,
                        SystemClock.elapsedRealtime() - GdtBannerAd.this.loadStartTime, extra);
                GdtBannerAd.this.notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                LogUtil.info(TAG, "price is lower than threshold");
                return;
            }
            // The container is reused across loads, so any earlier ad view is removed before the
            // adapter's current view is added.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(adapter.getView(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Cleared here so the next exposure and click of this new ad count as first ones.
            exposed = false;
            clicked = false;
            GdtBannerAd.this.tracker.reportLoadSuccess(posId, requestId, loadTime, getEcpm());
            GdtBannerAd.this.notifyLoadSuccess();
        }

        public void onExposed(String posId, String requestId) {
            // !exposed is true only for the first exposure after a bid success.
            GdtBannerAd.this.tracker.reportShow(posId, requestId, !exposed,
                    GdtBannerAd.this.reportCode, AdErrorUtil.getViewInfo(container));
            exposed = true;
            notifyExposure();
        }

        public void onClicked(String posId, String requestId) {
            GdtBannerAd.this.tracker.reportClick(posId, requestId, "", !clicked,
                    ViewUtil.getClickInfo(container), AdErrorUtil.getViewInfo(container));
            clicked = true;
            notifyClick();
        }

        /**
         * State 5 is the value destroy also checks. Adapters use this to drop callbacks that
         * arrive after destroy.
         */
        public boolean isDestroyed() {
            return getState() == 5;
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void destroy() {
        // Returns at once if the state is already 5. The rest is posted to the main thread because
        // it touches views.
        if (5 == getState()) {
            return;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the state may change between posting and running, for
                // example when destroy is called twice before the first runnable runs.
                if (5 == getState()) {
                    return;
                }
                GdtBannerAd.super.destroy();
                if (null != container) {
                    container.removeAllViews();
                }
                if (null != adapter) {
                    adapter.release();
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    /**
     * The start time and id must be set before setRequestInfo, because the adapter stores both and
     * measures every reported load time from that start. Returns true at once; the outcome arrives
     * later through AdCallback.
     */
    @Override
    protected boolean doLoad(String requestId) {
        LogUtil.debug(TAG, "GDTBannerAd loadAd");
        this.requestId = requestId;
        tracker.onLoadStart();
        GdtReportHelper.init(tracker);
        loadStartTime = SystemClock.elapsedRealtime();
        // Each load starts with no report code until setReportCode supplies one.
        reportCode = 0;
        adapter.setRequestInfo(this.requestId, loadStartTime);
        tracker.reportRequest(context, posId, 2);
        return true;
    }

    @Override
    public int getEcpm() {
        // The native adapter returns 0 while no ad is loaded. onBidSuccess compares this value
        // against the price threshold.
        return adapter.getPrice();
    }

    @Override
    public void reportLoss(int winEcpm, String lossReason, int adnId) {
        adapter.reportLoss(winEcpm, lossReason, adnId);
    }

    @Override
    public void reportWin(int secondEcpm) {
        adapter.reportWin(secondEcpm);
    }

    @Override
    public void setReportCode(int code) {
        this.reportCode = code;
    }

    /**
     * 该方法为了适配样式UI
     * @param info 尺寸
     * @return 宽高比是否与原生透出模板一致
     */
    private boolean checkStyleCard(AdSizeInfo info) {
        // Uses exact float equality, so only sizes whose width/height quotient equals aspectRatio
        // as a float select the native template.
        float currentRatio = (float) info.width / (float) info.height;
        return currentRatio == aspectRatio;
    }
}
