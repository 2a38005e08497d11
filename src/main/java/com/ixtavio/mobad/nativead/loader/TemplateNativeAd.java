/*
 * Presents a native ad from local AdData through a TemplateView that TemplateFactory picks by the
 * data's template id, special id and video player type. The base TemplatePresenter receives an
 * AdHandler and is bound to that view in the constructor. The overridden presenter callbacks first
 * run the base behaviour and then notify the AdLoadListener; extra info is reported to the
 * listener as a show. A feedback dialog lets the user pick a tag. The choice redraws the template,
 * is reported to the server, and closes the ad unless it was a block or complaint.
 */
package com.ixtavio.mobad.nativead.loader;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.entry.adpresenter.AdHandlerDelegate;
import com.ixtavio.mobad.entry.adpresenter.FeedbackReporter;
import com.ixtavio.mobad.entry.adpresenter.TemplateDataBuilder;
import com.ixtavio.mobad.adpresenter.TemplatePresenter;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.IBaseAd;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.ui.factory.TemplateFactory;
import com.ixtavio.mobad.ui.feedback.FeedbackDialog;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

import java.util.Map;

public class TemplateNativeAd extends TemplatePresenter implements TemplateAdItem, IBaseAd {
    private Context context;
    private String posId;
    private AdData adData;
    private Object tag;
    private AdLoadListener listener;
    private TemplateView templateView;
    private FeedbackDialog feedbackDialog;

    public TemplateNativeAd(AdManager adContext, String posId, AdData adData, AdParams adParams, AdServerClient serverClient, com.ixtavio.mobad.core.web.WebShowController webShowController, AdLoadListener adListener, Bundle extras) {
        super(adContext.getContext(), serverClient, new AdHandler(adContext, posId, new AdHandlerDelegate(adData, webShowController, adParams, extras)), adParams);
        this.context = adContext.getContext();
        this.adData = adData;
        // This presenter itself is passed to the factory as the last argument, together with the
        // data's ids.
        this.templateView = TemplateFactory.getInstance().createNativeTemplate(this.context, adData.getTemplateId(), adData.getSpecialId(), adData.getVideoPlayerType(), this);
        this.listener = adListener;
        this.posId = posId;
        final FeedbackListener adfeedbackDialogClickListener = new FeedbackListener() {
            @Override
            public void onTagSelected(int feedbackType) {
                // Block and complaint tags count as negative: the view is redrawn with that flag
                // set and the ad stays open. Any other tag redraws with the flag false and then
                // closes through onCloseClick.
                boolean isNegative = feedbackType == FeedbackTag.TAG_BLOCK_CONTENT.getCode() || feedbackType == FeedbackTag.TAG_CONTENT_COMPLAINT.getCode();
                // The fourth argument carries isNegative; the other flags and the two 1s match
                // those used in onDismiss.
                TemplateAdData templateAdData = TemplateDataBuilder.build(TemplateNativeAd.this.context, TemplateNativeAd.this.adData, false, isNegative, 1, 1);
                TemplateNativeAd.this.templateView.render(templateAdData);
                // The report passes false in the slot where NativeAdRenderer passes true, together
                // with this ad's session id and the chosen tag.
                FeedbackReporter.report(serverClient, TemplateNativeAd.this.posId, AdSessionFactory.NATIVE_TEMPLATE_AD_TYPE, TemplateNativeAd.this.adData.getSessionId(), feedbackType, false, AdSessionFactory.create(adParams));
                if (!isNegative && null != TemplateNativeAd.this.templateView) {
                    TemplateNativeAd.this.onCloseClick(TemplateNativeAd.this.templateView.getView(), null);
                }
            }

            @Override
            public void onDismiss(boolean leaveOpen) {
                // Only a dismissal with leaveOpen true redraws, with the negative flag false.
                // Nothing is reported on dismissal.
                if (leaveOpen) {
                    TemplateAdData templateAdData = TemplateDataBuilder.build(TemplateNativeAd.this.context, TemplateNativeAd.this.adData, false, false, 1, 1);
                    TemplateNativeAd.this.templateView.render(templateAdData);
                }
            }
        };
        this.feedbackDialog = new FeedbackDialog(this.context, adfeedbackDialogClickListener);
        // bind runs last, once the view and the feedback dialog exist. The final argument 2 is
        // passed through as is.
        bind(adData, posId, AdSessionFactory.NATIVE_TEMPLATE_AD_TYPE, this.templateView, webShowController, 2);
    }

    @Override
    public String getAdTag() {
        return "";
    }

    @Override
    public View getView() {
        if (null != this.templateView) {
            View view = this.templateView.getView();
            // setForceDarkAllowed exists only from API 29, hence the SDK check. Turning it off
            // keeps system force-dark from recolouring the ad view.
            if (null != view && Build.VERSION.SDK_INT >= 29) {
                view.setForceDarkAllowed(false);
                LogUtil.debug("INativeTempletAdView", "get Ad view set force");
            }
            return view;
        }
        return null;
    }

    @Override
    public void render() {
        // With no AdData, render releases the view instead of drawing, and later getView calls
        // return null.
        if (null == this.adData) {
            if (null != this.templateView) {
                this.templateView.destroy();
                this.templateView = null;
            }
        } else if (null != this.templateView) {
            LogUtil.debug("INativeTempletAdView", "render :" + this.adData.getTemplateId() + "," + this.adData.getSpecialId() + "," + this.templateView);
            // Here the fourth argument is adData.isShowFeedback(), the same slot the feedback
            // handler fills with isNegative.
            this.templateView.render(TemplateDataBuilder.build(this.context, this.adData, false, this.adData.isShowFeedback(), 1, 1));
        }
    }

    @Override
    public void destroy() {
        // Only the view is destroyed. templateView keeps its reference, whereas render's null-data
        // path also clears it.
        if (null != this.templateView) {
            this.templateView.destroy();
        }
    }

    @Override
    public void setData(Object data) {
        this.tag = data;
    }

    @Override
    public Object getData() {
        return this.tag;
    }

    @Override
    public void onRenderSuccess() {
        super.onRenderSuccess();
        if (null != this.listener) {
            this.listener.onRenderSuccess(this);
        }
    }

    @Override
    public void onFeedbackClick(View view, int[] interactiveData) {
        this.feedbackDialog.show(view);
    }

    @Override
    public void onCloseClick(View view, int[] interactiveData) {
        super.onCloseClick(view, interactiveData);
        // The view is destroyed after the base close handling and before the listener hears
        // onAdClose.
        this.templateView.destroy();
        if (null != this.listener) {
            this.listener.onAdClose(this);
        }
    }

    @Override
    public void onRenderFail(int renderCode) {
        super.onRenderFail(renderCode);
        if (null != this.listener) {
            // The listener receives the presenter's code with the fixed message "render fail".
            this.listener.onRenderFail(new AdRenderFailure(renderCode, "render fail"), this);
        }
    }

    @Override
    public void onExtraInfo(Map<String, String> extra) {
        super.onExtraInfo(extra);
        if (null != this.listener) {
            this.listener.onAdShow(this);
        }
    }

    @Override
    public void reportClickArea(int clickType, int[] interactiveData) {
        // The click type and interactive data go to the base class; the listener only learns that
        // this ad was clicked.
        super.reportClickArea(clickType, interactiveData);
        if (null != this.listener) {
            this.listener.onAdClick(this);
        }
    }

    /**
     * The ads app's own ads take no part in bidding: no price, and the results are ignored.
     */
    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public void reportWin(int price) {
    }

    @Override
    public void reportLoss(int winPrice, String lossReason, int adnId) {
    }

    @Override
    public void setExposureEcpm(int ecpm) {
    }
}
