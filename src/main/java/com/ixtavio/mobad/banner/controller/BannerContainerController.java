/*
 * Shows a banner rendered by a TemplateContainerView inside a wrapping FrameLayout, and forwards
 * that view's events to an AdRequestParams listener on the main thread. A feedback dialog reports
 * every choice to the server. Choices other than the block-content and content-complaint tags also
 * send a close and destroy the banner, the same as a close from the view. destroy is one-way: it
 * sets the flag, resets the listener wrapper and releases the view, after which render does
 * nothing. eCPM and ad level are read from the AdResponse.
 */
package com.ixtavio.mobad.banner.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.RemoteRenderView;
import com.ixtavio.mobad.core.web.TemplateContainerView;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.entry.adpresenter.FeedbackReporter;
import com.ixtavio.mobad.adpresenter.TemplateListenerWrapper;
import com.ixtavio.mobad.ui.feedback.FeedbackDialog;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

public class BannerContainerController implements BannerController {

    private TemplateContainerView bannerView;
    private FeedbackDialog feedbackDialog;
    private AdRequestParams adListener;
    private FrameLayout container;
    /**
     * Set once by destroy and never cleared; render and destroy both return early when it is set.
     */
    private volatile boolean destroyed;
    private AdResponse adResponse;
    private String placementId;
    private AdParams adParams;
    private TemplateListenerWrapper showController;

    public BannerContainerController(Context context, String posId, AdResponse adResponse, final AdParams adParams, final AdServerClient serverClient, WebShowController webShowController, AdRequestParams adListener) {
        placementId = posId;
        this.adParams = adParams;
        this.adResponse = adResponse;
        feedbackDialog = new FeedbackDialog(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int position) {
                // Every selected tag is reported first, with the response's session id and a new
                // session object from adParams.
                FeedbackReporter.report(serverClient, placementId, AdSessionFactory.AD_TYPE, BannerContainerController.this.adResponse.getSessionId(), position, true, AdSessionFactory.create(adParams));
                // Block-content and content-complaint choices stop here, so the banner stays and
                // no close event is sent.
                if (position == FeedbackTag.TAG_BLOCK_CONTENT.getCode() || position == FeedbackTag.TAG_CONTENT_COMPLAINT.getCode()) {
                    return;
                }

                // Any other choice notifies onAdClose and then destroys, both inside one
                // main-thread task.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        AdRequestParams listener = BannerContainerController.this.adListener;
                        if (null != listener) {
                            listener.onAdClose();
                        }
                        BannerContainerController.this.destroy();
                    }
                });

            }

            @Override
            public void onDismiss(boolean hasFeedback) {
                if (hasFeedback) {
                    // A dismissal that carried feedback is reported with position -1 instead of a
                    // tag position.
                    FeedbackReporter.report(serverClient, placementId, AdSessionFactory.AD_TYPE, BannerContainerController.this.adResponse.getSessionId(), -1, true, AdSessionFactory.create(adParams));
                }
            }
        });
        this.adListener = adListener;
        // viewEventListener is a field initializer, so it already exists here. The wrapper is
        // built before bannerView because the view's constructor takes it.
        showController = new TemplateListenerWrapper(viewEventListener);
        bannerView = new TemplateContainerView(context, serverClient, webShowController, showController);
        container = new FrameLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The template view fills the container, and the container is what getView hands to
        // BannerAd.
        container.addView(bannerView,params);
    }
    @Override
    public View getView() {
        return container;
    }

    @Override
    public void render() {
        if (destroyed) {
            LogUtil.debug("Ads-BannerContainerController", "render but destroy");
            return;
        }
        // Each render builds a fresh session object from adParams and sends it with the placement
        // and session id.
        bannerView.renderTemplate(placementId,adResponse.getSessionId(),AdSessionFactory.create(adParams));
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // The flag is set first, so a later render returns early. The wrapper is then reset, and
        // the view is removed, destroyed and its reference cleared.
        destroyed = true;
        showController.reset();
        container.removeAllViews();
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public int getEcpm() {
        if (null == adResponse) {
            return 0;
        }
        // Reports the response's cache type as the eCPM, or 0 when there is no response.
        return adResponse.getCacheType();
    }

    @Override
    public int getAdLevel() {
        if (null == adResponse) {
            return 0;
        }
        // Reports the response's retry count as the ad level, or 0 when there is no response.
        return adResponse.getRetryCount();
    }

    @Override
    public void onFeedbackSelected(int tag) {
    }

    @Override
    public void onNotifyEvent(int event, String message, int style) {

    }

    @Override
    public void onBidResult(int price) {
    }

    /**
     * Every event except onRenderReady is posted to the main thread, and each task reads
     * adListener into a local before the null check.
     */
    private RemoteRenderView.RenderListener viewEventListener = new RemoteRenderView.RenderListener() {
        @Override
        public void onRenderReady() {
            LogUtil.debug("Ads-BannerContainerController","onRender");
        }

        @Override
        public void onShow() {
            LogUtil.debug("Ads-BannerContainerController","onShow");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdRequestParams listener = adListener;
                    if (null != listener) {
                        // Show is reported with an empty template type.
                        listener.onAdShow("");
                    }
                }
            });
        }

        @Override
        public void onFeedBack() {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    // The feedback dialog is anchored on bannerView.
                    feedbackDialog.show(bannerView);
                }
            });
        }

        @Override
        public void onShowFail(final int code, final String msg) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("Ads-BannerContainerController","onShowFail:"+code+","+msg);
                    AdRequestParams listener = BannerContainerController.this.adListener;
                    if (null != listener) {
                        listener.onAdFailed(code, msg);
                    }
                }
            });
        }

        @Override
        public void onClick() {
            LogUtil.debug("Ads-BannerContainerController","onClick");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdRequestParams listener = BannerContainerController.this.adListener;
                    if (null != listener) {
                        // Clicks are reported with report id 0.
                        listener.onAdClick(0l);
                    }
                }
            });
        }

        @Override
        public void onClose() {
            LogUtil.debug("Ads-BannerContainerController","onClose");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdRequestParams listener = BannerContainerController.this.adListener;
                    if (null != listener) {
                        listener.onAdClose();
                    }
                    // A close from the view follows the same order as a closing feedback choice:
                    // onAdClose first, then destroy.
                    BannerContainerController.this.destroy();
                }
            });

        }
    };
}
