/*
 * Wraps a remotely rendered ad template in a FrameLayout and relays its lifecycle to an
 * AdLoadListener. The constructor connects a TemplateContainerView to renderCallback through a
 * TemplateListenerWrapper and sets up a feedback dialog whose choices are reported to the server.
 * render asks the view to draw the template for the placement and session, and destroy tears
 * everything down once. Render events are reposted to the main thread before the listener is
 * called. A close, whether from the template or from a feedback choice, notifies the listener and
 * then destroys this item.
 */
package com.ixtavio.mobad.nativead.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.entry.adpresenter.FeedbackReporter;
import com.ixtavio.mobad.adpresenter.TemplateListenerWrapper;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.TemplateContainerView;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.core.web.RemoteRenderView.RenderListener;
import com.ixtavio.mobad.ui.feedback.FeedbackDialog;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

public class NativeAdRenderer implements TemplateAdItem {
    private FeedbackDialog feedbackDialog;
    private FrameLayout container;
    private AdParams adParams;
    private String posId;
    /**
     * Each callback posts its work to the main thread and reads the listener field only when that
     * work runs, so a null listener just skips the notification.
     */
    private RenderListener renderCallback = new RenderListener() {
        @Override
        public void onRenderReady() {
            LogUtil.debug("Ads-NT", "onRender");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdLoadListener l = NativeAdRenderer.this.listener;
                    if (null != l) {
                        l.onRenderSuccess(NativeAdRenderer.this);
                    }
                }
            });
        }

        @Override
        public void onShow() {
            LogUtil.debug("Ads-NT", "onShow");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdLoadListener l = NativeAdRenderer.this.listener;
                    if (null != l) {
                        l.onAdShow(NativeAdRenderer.this);
                    }
                }
            });
        }

        @Override
        public void onFeedBack() {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the feedback dialog anchored to the template view. The tag chosen
                    // there is handled by the FeedbackListener built in the constructor.
                    NativeAdRenderer.this.feedbackDialog.show(NativeAdRenderer.this.adView);
                }
            });
        }

        @Override
        public void onShowFail(final int code, final String msg) {
            LogUtil.debug("Ads-NT", "onShowFail:" + code + "," + msg);
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdLoadListener l = NativeAdRenderer.this.listener;
                    if (null != l) {
                        // Show failures reach the listener as render failures, carrying the
                        // template's code and message unchanged.
                        l.onRenderFail(createError(code, msg), NativeAdRenderer.this);
                    }
                }
            });
        }

        @Override
        public void onClick() {
            LogUtil.debug("Ads-NT", "onClick");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdLoadListener l = NativeAdRenderer.this.listener;
                    if (null != l) {
                        l.onAdClick(NativeAdRenderer.this);
                    }
                }
            });
        }

        @Override
        public void onClose() {
            LogUtil.debug("Ads-NT", "onClose");
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdLoadListener l = NativeAdRenderer.this.listener;
                    if (null != l) {
                        l.onAdClose(NativeAdRenderer.this);
                    }
                    // destroy runs after the listener is notified, so the listener still sees the
                    // container and view attached while it handles the close.
                    NativeAdRenderer.this.destroy();
                }
            });
        }

        private AdRenderFailure createError(int code, String msg) {
            return new AdRenderFailure(code, msg);
        }
    };
    private AdLoadListener listener;
    private TemplateContainerView adView;
    private Object tag;
    private AdResponse adResponse;
    /**
     * Set only by destroy and read by render. Volatile makes a destroy done on one thread visible
     * to a render on another.
     */
    private volatile boolean destroyed;
    private TemplateListenerWrapper renderer;

    public NativeAdRenderer(Context context, String posId, AdResponse adResponse, AdParams adParams, AdServerClient serverClient, WebShowController webShowController, AdLoadListener adListener) {
        this.posId = posId;
        this.adParams = adParams;
        this.adResponse = adResponse;
        // Final copies so the anonymous feedback listener can capture them.
        final AdServerClient adServerClient = serverClient;
        final AdParams feedbackParams = adParams;
        this.feedbackDialog = new FeedbackDialog(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int tagId) {
                // Every selected tag is reported with this response's session id before the close
                // decision is made.
                FeedbackReporter.report(adServerClient, NativeAdRenderer.this.posId, AdSessionFactory.NATIVE_TEMPLATE_AD_TYPE, NativeAdRenderer.this.adResponse.getSessionId(), tagId, true, AdSessionFactory.create(feedbackParams));
                // blocking or complaining keeps the ad on screen; any other tag closes it
                if (tagId != FeedbackTag.TAG_BLOCK_CONTENT.getCode() && tagId != FeedbackTag.TAG_CONTENT_COMPLAINT.getCode()) {
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            AdLoadListener l = NativeAdRenderer.this.listener;
                            if (null != l) {
                                l.onAdClose(NativeAdRenderer.this);
                            }
                            // Closes the same way as the template's own close: listener first,
                            // then destroy.
                            NativeAdRenderer.this.destroy();
                        }
                    });
                }
            }

            @Override
            public void onDismiss(boolean agree) {
                // Only an agreeing dismissal is reported, with tag -1 in place of a chosen tag; a
                // disagreeing one reports nothing.
                if (agree) {
                    FeedbackReporter.report(adServerClient, NativeAdRenderer.this.posId, AdSessionFactory.NATIVE_TEMPLATE_AD_TYPE, NativeAdRenderer.this.adResponse.getSessionId(), -1, true, AdSessionFactory.create(feedbackParams));
                }
            }
        });
        this.listener = adListener;
        // The wrapper sits between the view and renderCallback, and destroy resets it.
        this.renderer = new TemplateListenerWrapper(this.renderCallback);
        this.adView = new TemplateContainerView(context, serverClient, webShowController, this.renderer);
        this.container = new FrameLayout(context);
        // MATCH_PARENT in both dimensions, so the template fills the container.
        this.container.addView(this.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public void render() {
        // After destroy the call is only logged, since adView has already been released and set to
        // null.
        if (this.destroyed) {
            LogUtil.debug("Ads-NT", "render but destroy");
        } else {
            this.adView.renderTemplate(this.posId, this.adResponse.getSessionId(), AdSessionFactory.create(this.adParams));
        }
    }

    @Override
    public void destroy() {
        // The destroyed guard makes repeat calls do nothing, for example a feedback close followed
        // by a template close.
        if (!this.destroyed) {
            this.destroyed = true;
            // The wrapper is reset, and the container emptied, before the view itself is destroyed
            // and dropped.
            this.renderer.reset();
            this.container.removeAllViews();
            if (null != this.adView) {
                this.adView.destroy();
                this.adView = null;
            }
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

    public int getCacheType() {
        // Without a response, both cache type and retry count read as 0.
        if (null == this.adResponse) {
            return 0;
        }
        return this.adResponse.getCacheType();
    }

    public int getRetryCount() {
        if (null == this.adResponse) {
            return 0;
        }
        return this.adResponse.getRetryCount();
    }

    @Override
    public String getAdTag() {
        // Always returns null here, so callers of getAdTag must handle null.
        return null;
    }

    /**
     * The ads app's own ads take no part in bidding: no price.
     */
    @Override
    public int getPrice() {
        return 0;
    }

    /**
     * Win, loss and exposure price are accepted and ignored.
     */
    @Override
    public void reportLoss(int winPrice, String lossReason, int adnId) {
    }

    @Override
    public void reportWin(int price) {
    }

    @Override
    public void setExposureEcpm(int ecpm) {
    }
}
