/*
 * Starts a native-ad request for one placement. doLoad reports a load start, builds an AdRequest
 * from the placement id, refresh limit and AdParams values, and passes it to
 * AdLoader.fetchMultiAd. On success the response is checked with AdSessionFactory.isTransformable;
 * the ads are then built by NativeAdFactory on a ThreadPool task and delivered through
 * notifyAdsLoaded, while failures go to notifyLoadError. Every ad built here shares the one
 * webShowController created in the constructor. loadCache reports no cache, so ads come only
 * through doLoad.
 */
package com.ixtavio.mobad.ipc.proxy;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.base.BaseNativeAd;
import com.ixtavio.cmn.an.thread.ThreadPool;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads native ads for one placement through AdLoader and builds the resulting NativeAdData items
 * on a ThreadPool task, reporting through the base loader's notify methods.
 */
public class NativeAdLoader extends BaseNativeAd {

    private static final String TAG = "Ads-Native";

    private final String posId;
    private Context context;
    private AdLoader adLoader;
    private AdReporter reporter;
    private AdParams adParams;
    private AdManager adHost;
    private AdRouter router;
    private WebShowController webShowController;
    private Bundle extras;


    /**
     * The context comes from adHost, and the AdLoader is created once per loader instance, tied to
     * this placement id and reporter.
     */
    public NativeAdLoader(final AdManager adHost, final NativeAdConfig config, final String posId, com.ixtavio.process.bridge.server.ServerFilter serverFilter, final Bundle extras, final AdReporter reporter, final AdParams adParams, AdRouter router) {
        super(config);
        this.adHost = adHost;
        this.context = adHost.getContext();
        this.posId = posId;
        this.reporter = reporter;
        this.adParams = adParams;
        this.router = router;
        this.adLoader = new AdLoader(adHost.getContext(), reporter, posId);
        this.router = router;
        this.extras = extras;
        // The export client carries the server filter and extras; the WebHandler built on it
        // becomes the single webShowController shared by every ad this loader creates.
        WebExportClient exportClient = new WebExportClient(context, extras);
        exportClient.setServerFilter(serverFilter);
        this.webShowController = new WebHandler(exportClient, router);
    }

    /**
     * Reports that no cached ads exist, whatever the request id.
     */
    @Override
    protected boolean loadCache(final String requestId) {
        return false;
    }

    /**
     * The two-argument form forwards to the three-argument one with a null app filter list.
     */
    @Override
    protected boolean doLoad(final String requestId, int refreshLimitCnt) {
        return doLoad(requestId, refreshLimitCnt, null);
    }

    @Override
    protected boolean doLoad(final String requestId, int refreshLimitCnt, List<String> filterAppList) {
        LogUtil.debug(TAG, "doLoad");
        reporter.onLoadStart();
        // The request carries the request id, the placement id, a fixed type value, the refresh
        // limit, channel and sub-channel, user data, param 4 and a session built by
        // AdSessionFactory.
        AdRequest request = new AdRequest(
                requestId,
                posId,
                2056,
                refreshLimitCnt,
                adParams.getChannel(),
                adParams.getSubChannel(),
                adParams.getUserData(),
                adParams.getParam(4),
                AdSessionFactory.create(adParams));
        adLoader.fetchMultiAd(request, new AdLoader.MultiAdLoadListener() {
            @Override
            public void onLoadSuccess(MultiAdResponse response, final MultiAdData data) {
                LogUtil.debug(TAG, "load ad succ ", response, data);
                // Responses that AdSessionFactory cannot transform are reported as error -1 and no
                // ads are built.
                if (!AdSessionFactory.isTransformable(data)) {
                    LogUtil.debug(TAG, "load ad succ but transform fail");
                    notifyLoadError(-1, "unknown error.");
                } else {
                    // Ads are built on a ThreadPool thread rather than in the callback, and the
                    // state is checked inside the task because the loader can be destroyed between
                    // the response and the task starting.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // state 5: the loader has been destroyed
                            if (getState() == 5) {
                                LogUtil.debug(TAG, "load ad destroy");
                                return;
                            }
                            final List adList = com.ixtavio.mobad.ipc.proxy.NativeAdFactory.createAds(adHost, posId, data, adParams, com.ixtavio.mobad.entry.AdDispatcher.getInstance().getServerClient(), webShowController, extras);
                            // The callable sent with the list returns true in every case.
                            notifyAdsLoaded(new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    return true;
                                }
                            }, adList);
                        }
                    });
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                LogUtil.debug(TAG, "load ad fail ", code, message);
                // The loader's code and message are passed on unchanged.
                notifyLoadError(code, message);
            }
        });
        // Returns true as soon as the request is handed to AdLoader, whatever its later outcome,
        // which arrives only through the listener.
        return true;
    }

}
