package com.ixtavio.mobad.nativead.loader;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.entry.adpresenter.NativeAdConverter;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdError;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.loader.BaseAdLoader;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.List;

/**
 * Loads native ads through fetchMultiAd and converts the response into NativeAd objects. Per-ad
 * events from those objects come back through dataListener.
 */
public class NativeAdLoader extends BaseAdLoader {
    private final String posId;
    private AdManager sdkContext;
    private com.ixtavio.mobad.core.web.WebShowController adTransformer;
    private com.ixtavio.mobad.entry.AdLoader adRequester;
    private AdParams requestParams;
    private AdReporter adSource;
    private Bundle extras;
    private AdRouter adHandler;
    private Context context;
    /**
     * Every converted ad gets this listener. Load success and failure are ignored here because
     * doLoad reports them through its own fetch listener; the other events go to the loader's
     * notify methods.
     */
    private NativeAdListener dataListener = new NativeAdListener() {
        @Override
        public void onAdSuccess(List<NativeAd> list) {
        }

        @Override
        public void onAdFailed(int errCode, String errMsg) {
        }

        @Override
        public void onAdClick(NativeAd adObject) {
            NativeAdLoader.this.notifyAdClick(adObject);
        }

        @Override
        public void onAdShow(NativeAd adObject) {
            NativeAdLoader.this.notifyAdShow(adObject);
        }

        @Override
        public void onAdClose(NativeAd adObject) {
            NativeAdLoader.this.notifyAdClose(adObject);
        }

        @Override
        public void onRenderSuccess(NativeAd adObject) {
            NativeAdLoader.this.notifyRenderSuccess(adObject);
        }

        @Override
        public void onAdError(NativeAdError error, NativeAd adObject) {
            NativeAdLoader.this.notifyAdError(error, adObject);
        }
    };

    @Override
    protected boolean shouldIntercept(String appId) {
        // Returns false for every appId, so no appId is intercepted.
        return false;
    }

    public NativeAdLoader(AdManager sdkContext, NativeAdListener adListener, String posId, ServerFilter serverFilter, Bundle extras, AdReporter adSource, AdParams requestParams, AdRouter adHandler) {
        super(adListener);
        this.sdkContext = sdkContext;
        this.context = sdkContext.getContext();
        this.posId = posId;
        this.adSource = adSource;
        this.requestParams = requestParams;
        this.adHandler = adHandler;
        this.adRequester = new com.ixtavio.mobad.entry.AdLoader(sdkContext.getContext(), adSource, posId);
        this.adHandler = adHandler;
        this.extras = extras;
        // The server filter is set on the export client, which WebHandler then wraps as the
        // transformer for converted ads.
        WebExportClient exportClient = new WebExportClient(this.context, this.extras);
        exportClient.setServerFilter(serverFilter);
        this.adTransformer = new WebHandler(exportClient, adHandler);
    }

    @Override
    protected boolean doLoad(String appId, int timeout) {
        LogUtil.debug("Ads-NT", "doLoad");
        // The request is reported before it is built or sent, so it is counted even when the fetch
        // later fails.
        this.adSource.reportRequest();
        AdRequest request = new AdRequest(appId, this.posId, 4112, timeout, this.requestParams.getUserId(), this.requestParams.getChannel(), this.requestParams.getCustomInfo(), this.requestParams.getExtraInfo(4), AdSessionFactory.createSession(this.requestParams));
        this.adRequester.fetchMultiAd(request, new com.ixtavio.mobad.entry.AdLoader.MultiAdLoadListener() {
            @Override
            public void onLoaded(MultiAdResponse response, MultiAdData data) {
                LogUtil.debug("Ads-NT", "load ad succ ", response, data);
                List<NativeAd> adObjects = NativeAdConverter.convert(NativeAdLoader.this.sdkContext, NativeAdLoader.this.posId, response, data, NativeAdLoader.this.requestParams, AdDispatcher.getInstance().getAdConfig(), NativeAdLoader.this.adTransformer, NativeAdLoader.this.dataListener, NativeAdLoader.this.extras);
                // A null result from the converter turns a successful fetch into a failure with
                // code -1.
                if (null != adObjects) {
                    NativeAdLoader.this.notifyLoadSuccess(adObjects);
                    return;
                }
                LogUtil.debug("Ads-NT", "load ad succ but transform fail");
                NativeAdLoader.this.notifyLoadFailed(-1, "unknown error.");
            }

            @Override
            public void onFailed(int errType, String errMsg) {
                LogUtil.debug("Ads-NT", "load ad fail ", Integer.valueOf(errType), errMsg);
                NativeAdLoader.this.notifyLoadFailed(errType, errMsg);
            }
        });
        // Always returns true. The actual outcome is reported only through notifyLoadSuccess or
        // notifyLoadFailed from the listener.
        return true;
    }

    @Override
    public void destroy() {
        // When the state is 5, nothing is torn down. Otherwise the base teardown runs before the
        // requester is destroyed.
        if (getState() != 5) {
            super.destroy();
            this.adRequester.destroy();
        }
    }
}
