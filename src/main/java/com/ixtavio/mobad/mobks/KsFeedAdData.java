/*
 * Wraps one ks SDK feed ad as a template item whose view the SDK renders itself. The constructor
 * takes the ad's feed view and hides it. render() shows the view, tells the owning KsFeedAdLoader
 * of success once, and then attaches the interaction listener. That listener turns SDK click, show
 * and dislike callbacks into AdReporter calls and loader notifications, each gated on the shared
 * destroyed flag. The pricing methods read the SDK ECPM and pass bidding outcomes back to the ad.
 */
package com.ixtavio.mobad.mobks;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.base.BaseNativeAd;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.common.util.ViewUtil;

/**
 * @Description: ks feed 广告内容类
 */
public class KsFeedAdData extends BaseNativeAd implements TemplateAdItem {

    private final static String TAG = "ks_KSNativeFixedViewData";

    private KsFeedAdLoader loader;

    private View view;

    private KsFeedAd feedAd;

    private Context context;

    private String posId;

    /**
     * Set on the first render() call, so the loader hears of render success or failure just once,
     * however often render() is called.
     */
    private boolean shown;

    private boolean impressionReported = false;

    /**
     * Passed negated to reportClick, so the first click is reported with true and every later
     * click with false.
     */
    private boolean clickReported = false;

    private boolean destroyed;

    private String requestId;

    private Object tag;

    private AdReporter reporter;
    /**
     * Set through setExposureEcpm and sent with the show report; it stays 0 if it is never set.
     */
    private int ecpm;


    public KsFeedAdData(Context ctx, String posId, String requestId, KsFeedAd ad,
                        KsFeedAdLoader loader, AdReporter reporter) {
        this.context = ctx.getApplicationContext();
        this.feedAd = ad;
        this.reporter = reporter;
        this.posId = posId;
        this.requestId = requestId;
        this.loader = loader;
        // The constructor dereferences the ad, so a null KsFeedAd throws here. The view stays
        // hidden until render().
        this.view = this.feedAd.getFeedView(this.context);
        view.setVisibility(View.GONE);
    }


    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setData(Object tag) {
        this.tag = tag;
    }

    @Override
    public void render() {
        // After destroy(), or after a dislike, render() does nothing.
        if (destroyed) {
            return; // 已经销毁，不需要回调
        }
        if (!shown) {
            shown = true;
            if (feedAd != null) {
                loader.notifyRenderSuccess(this);
                view.setVisibility(View.VISIBLE);
            } else {
                loader.notifyRenderFail(new AdRenderFailure(10004, "ks ad is null"), this);
            }
        }
        // The listener is set on every render() call, not only the first.
        if (null != feedAd) {
            feedAd.setAdInteractionListener(interactionListener);
        }
    }


    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public Object getData() {
        return tag;
    }


    private final KsFeedAd.AdInteractionListener interactionListener = new KsFeedAd.AdInteractionListener() {
        @Override
        public void onAdClicked() {
            if (destroyed) {
                LogUtil.debug(TAG, "onAdClicked Native ad destroy");
                return;
            }
            reporter.reportClick(posId, requestId, "", !clickReported,
                    ViewUtil.getClickInfo(view), AdExposureUtil.buildTransportParams(view));
            clickReported = true;
            loader.notifyClick(KsFeedAdData.this);
        }

        @Override
        public void onAdShow() {
            if (destroyed) {
                LogUtil.debug(TAG, "onAdShow Native ad destroy");
                return;
            }
            // The show is reported and the loader notified at most once per item; repeated SDK
            // show callbacks are ignored.
            if (!impressionReported) {
                reporter.reportShow(posId, requestId, !impressionReported, ecpm,
                        AdExposureUtil.buildTransportParams(view));
                impressionReported = true;
                if (null != loader) {
                    loader.notifyExposure(KsFeedAdData.this);
                }
            }
        }

        @Override
        public void onDislikeClicked() {
            if (destroyed) {
                LogUtil.debug(TAG, "onDislikeClicked Native ad destroy");
                return;
            }
            // Reports close and notifies the loader. It then marks the item destroyed, so later
            // clicks, shows and render() calls are ignored.
            reporter.reportClose(posId, requestId);
            loader.notifyClosed(KsFeedAdData.this);
            destroyed = true;
        }

        @Override
        public void onDownloadTipsDialogShow() {
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
        }

    };

    public int getEcpmLevel() {
        return 0;
    }

    @Override
    public void setExposureEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public int getPrice() {
        // The price is the SDK's ECPM for this ad, or 0 when there is no ad.
        return null == feedAd ? 0 : feedAd.getECPM();
    }

    @Override
    public void reportWin(int myBidEcpm) {
        if (null != feedAd) {
            // Passes the ad's own ECPM to the SDK together with the caller's bid.
            feedAd.setBidEcpm(feedAd.getECPM(), myBidEcpm);
        }
    }

    @Override
    public void reportLoss(int winPrice, String lossReason, int adnId) {
        if (null != feedAd) {
            // The adnId is mapped to the SDK's exposure failure code, and the win price is built
            // into the failure reason.
            feedAd.reportAdExposureFailed(KsErrorCodes.toExposureFailedCode(adnId), AdExposureUtil.buildExposureFailedReason(winPrice));
        }
    }

    @Override
    public String getAdTag() {
        // No tag is exposed, so callers get null.
        return null;
    }
}
