package com.ixtavio.mobad.banner.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.base.BaseAdController;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.entry.adpresenter.BannerControllerFactory;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.process.bridge.server.ServerFilter;

/**
 * Banner ad that loads one response, builds a controller for it and shows the controller's view
 * inside a container that getView returns from construction on.
 */
public class BannerAd extends BaseAdController {

    private Context context;
    private AdManager adContext;
    private AdLoader requester;
    private AdReporter adLoader;
    private AdRouter adHelper;

    private FrameLayout container;


    private final String posId;
    private AdParams adParams;
    private BannerController bannerController;

    private WebShowController adStrategy;
    private Bundle extras;

    /**
     * Bridges controller events to the base notify methods. onAdReady is ignored because loaded is
     * reported from doLoad only after the view is attached and rendered.
     */
    private AdRequestParams requestListener = new AdRequestParams() {
        @Override
        public void onAdShow(final String templateType) {
            notifyExposure();
        }

        @Override
        public void onAdClick(long reportId) {
            notifyClick();
        }

        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdClose() {
            notifyClose();
        }

        @Override
        public void onAdFailed(int i, String s) {
            notifyLoadFailed(i, s);
        }
    };
    public BannerAd(AdManager adContext, AdRequestParams listener, final String posId, ServerFilter adFilter, Bundle extras, AdReporter adReporter, AdParams adParams, AdRouter adHelper) {
        super(listener);
        this.adContext = adContext;
        context = adContext.getContext();
        this.posId = posId;
        adLoader = adReporter;
        this.adParams = adParams;
        this.adHelper = adHelper;
        requester = new AdLoader(adContext.getContext(), adLoader, posId);
        this.adHelper = adHelper;
        this.extras = extras;
        WebExportClient exportClient = new WebExportClient(context, extras);
        exportClient.setServerFilter(adFilter);
        adStrategy = new WebHandler(exportClient, this.adHelper);
        // The container exists before any load, so getView never returns null; the ad view is
        // swapped in later.
        container = new FrameLayout(adContext.getContext());
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    protected boolean checkPosId(String posId) {
        return false;
    }

    /**
     * Returns true once the request is issued; the outcome arrives later through notifyLoadSuccess or
     * notifyLoadFailed.
     */
    @Override
    protected boolean doLoad(String server) {
        LogUtil.debug("Ads-Banner", "doLoad");
        adLoader.onLoadStart();
        AdRequest adRequest = new AdRequest(server, posId, AdSessionFactory.AD_TYPE, 0, adParams.getChannel(), adParams.getSubChannel(), adParams.getUserData(), adParams.getParam(4), AdSessionFactory.create(adParams));

        requester.fetchAd(adRequest, new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(AdResponse adResponse, AdData adData) {
                LogUtil.debug("Ads-Banner", "load ad succ ", adResponse, adData);
                // A null controller means the response could not be turned into a banner, and that
                // is reported as error -1.
                bannerController = BannerControllerFactory.create(adContext, posId, adResponse, adData, adParams, AdDispatcher.getInstance().getServerClient(), adStrategy, requestListener, extras);

                if (null != bannerController) {
                    // Attach and render are posted to the main thread, and destroy may run before
                    // the task does, so state 5 is checked again inside it.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            // 5: ad already destroyed
                            if (getState() == 5) {
                                LogUtil.debug("Ads-Banner", "load ad destroy");
                                return;
                            }
                            // notifyLoadSuccess fires only after a non-null view is attached and
                            // render has started; a null view is reported as failure -1.
                            if (attachView(bannerController.getView())) {
                                bannerController.render();
                                notifyLoadSuccess();
                                return;
                            }
                            LogUtil.debug("Ads-Banner", "load ad succ but show fail");
                            notifyLoadFailed(-1, "render but null view");
                        }
                    });
                    return;
                }

                LogUtil.debug("Ads-Banner", "load ad succ but transform fail");
                notifyLoadFailed(-1, "unknown error.");
            }

            @Override
            public void onLoadFail(int retCode, String errMsg) {
                LogUtil.debug("Ads-Banner", "load ad fail ", retCode, errMsg);
                notifyLoadFailed(retCode, errMsg);
            }
        });

        return true;
    }

    /**
     * Makes the view the container's only child, filling it. A view that is already a child is
     * left as is. Returns false only for a null view.
     */
    private boolean attachView(View view) {
        if (null == view) {
            return false;
        }

        if (0 > container.indexOfChild(view)) {
            container.removeAllViews();
            // -1, -1 are MATCH_PARENT for width and height.
            container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }

        return true;
    }

    @Override
    public void destroy() {
        // Repeated destroy calls at state 5 do nothing.
        if (getState() == 5) {
            return;
        }
        super.destroy();
        requester.destroy();
        // View removal and controller destroy are posted to the main thread, the same path the
        // attach task uses.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                if (null != bannerController) {
                    bannerController.destroy();
                }
            }
        });
    }

    @Override
    public int getEcpm() {
        // Controller values count only while the ad is available; otherwise the base class value
        // applies.
        if (isAvailable() && null != bannerController) {
            return bannerController.getEcpm();
        }

        return super.getEcpm();
    }

    @Override
    public int getAdLevel() {
        if (isAvailable() && null != bannerController) {
            return bannerController.getAdLevel();
        }

        return super.getAdLevel();
    }

    @Override
    public void reportLoss(int price, String lossReason, int adnId) {
        // Forwarded whatever the availability; without a controller the result is dropped.
        if (null != bannerController) {
            bannerController.onBidResult(price);
        }
    }
}
