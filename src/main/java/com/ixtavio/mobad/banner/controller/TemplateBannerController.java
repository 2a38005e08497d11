/*
 * Presents a banner through a native TemplateView picked by the ad's template id, special id and
 * video player type, with TemplatePresenter doing the binding. The constructor builds the view,
 * sets up a feedback dialog and binds the ad data last. render fills the template with
 * TemplateAdData that carries the ad's feedback flag. Each overridden presenter callback runs the
 * superclass version first, then forwards close, render failure, show (signalled by extra info)
 * and click to the AdRequestParams listener.
 */
package com.ixtavio.mobad.banner.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.AdEventListener;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.entry.adpresenter.AdHandlerDelegate;
import com.ixtavio.mobad.entry.adpresenter.FeedbackReporter;
import com.ixtavio.mobad.entry.adpresenter.TemplateDataBuilder;
import com.ixtavio.mobad.adpresenter.TemplatePresenter;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.ui.feedback.FeedbackDialog;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;
import com.ixtavio.mobad.ui.factory.TemplateFactory;

import java.util.Map;

public class TemplateBannerController extends TemplatePresenter implements BannerController ,AdEventListener {
    private Context context;
    private AdData adData;
    private TemplateView template;
    private FeedbackDialog feedbackDialog;
    private AdRequestParams adListener;
    private String placementId;
    public TemplateBannerController(AdManager adManager, String posId, AdData adData, final AdParams adParams, final AdServerClient serverClient, WebShowController webShowController, AdRequestParams adListener, Bundle extras){
        // The AdHandler and its delegate are built inline because super must run before
        // template can be created.
        super(adManager.getContext(),serverClient,
                new AdHandler(adManager,posId, new AdHandlerDelegate(adData, webShowController,adParams, extras)),adParams);
        context = adManager.getContext();
        this.adData = adData;
        // This presenter is passed to the template factory along with the ad's template, special
        // and player-type ids.
        template = TemplateFactory.getInstance().createNativeTemplate(context, adData.getTemplateId(), adData.getSpecialId(), adData.getVideoPlayerType(), this);
        this.adListener = adListener;
        this.placementId = posId;

        feedbackDialog = new FeedbackDialog(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int position) {
                // isDestroy goes into TemplateDataBuilder.build. For these two tags the template
                // is re-rendered and kept on screen. For any other tag, onCloseClick runs after
                // the server report.
                boolean isDestroy = position == FeedbackTag.TAG_BLOCK_CONTENT.getCode() || position == FeedbackTag.TAG_CONTENT_COMPLAINT.getCode();
                TemplateAdData data = TemplateDataBuilder.build(context, adData, false,isDestroy,1, 1);
                template.render(data);
                FeedbackReporter.report(serverClient, placementId, AdSessionFactory.AD_TYPE, adData.getSessionId(), position,false, AdSessionFactory.create(adParams));
                if (!isDestroy) {
                    if (null != template) {
                        // Closing goes through onCloseClick, so the superclass handling, template
                        // destroy and onAdClose all run, with a null point.
                        TemplateBannerController.this.onCloseClick(template.getView(), null);
                    }
                }
            }

            @Override
            public void onDismiss(boolean hasFeedback) {
                if (hasFeedback) {
                    // A dismissal with feedback re-renders with false in that slot; a dismissal
                    // without feedback leaves the template as it is.
                    TemplateAdData data = TemplateDataBuilder.build(context, adData, false,false,1, 1);
                    template.render(data);
                }
            }
        });
        // Binding comes last, once template and the dialog exist.
        bind(adData, placementId, AdSessionFactory.AD_TYPE, template, webShowController, 0);

    }

    @Override
    public View getView() {
        return null == template ? null : template.getView();
    }

    @Override
    public void render() {
        // Without ad data the template is destroyed and cleared, so getView returns null
        // afterwards.
        if (null == adData) {
            if(null != template){
                template.destroy();
                template = null;
            }
            return;
        }
        LogUtil.debug("Ads-BannerTemplateController", "render :"+adData.getTemplateId()+","+adData.getSpecialId()+","+template);
        // The ad's isShowFeedback value takes the slot where the feedback handlers pass their
        // flag.
        TemplateAdData data = TemplateDataBuilder.build(context, adData, false,adData.isShowFeedback(), 1, 1);
        template.render(data);
    }

    @Override
    public void onFeedbackClick(View anchor, int[] point) {
        feedbackDialog.show(anchor);
    }

    @Override
    public void onCloseClick(View anchor, int[] point) {
        // Superclass handling runs before the template is destroyed and the listener is told.
        super.onCloseClick(anchor,point);
        template.destroy();
        if(null != adListener){
            adListener.onAdClose();
        }
    }

    @Override
    public void onRenderFail(int code) {
        super.onRenderFail(code);
        if(null != adListener){
            adListener.onAdFailed(code,"render fail");
        }
    }

    @Override
    public void onExtraInfo(Map<String, String> extraData) {
        super.onExtraInfo(extraData);
        if (null != adListener) {
            // Extra info from the template serves as the show signal, reported with an empty
            // template type.
            adListener.onAdShow("");
        }
    }

    @Override
    public void reportClickArea(int area, int[] point) {
        super.reportClickArea(area, point);
        if(null != adListener){
            // Each reported click area produces one onAdClick with report id 0.
            adListener.onAdClick(0l);
        }
    }

    @Override
    public void onFeedbackSelected(int tag) {
    }

    @Override
    public void destroy() {
        // Returns here when render has already destroyed and cleared the template for missing ad
        // data.
        if(null == template){
            return;
        }
        template.destroy();
    }
}
