/*
 * Loads native template ads for one placement and turns the server response into renderable ad
 * items. The constructor builds the request helper, and builds a web show controller from an
 * export client and the router. doLoad builds an AdRequest from the placement, timeout and request
 * parameters and fetches asynchronously. The response is converted by NativeAdConverter and passed
 * to renderAds, or the load is reported through notifyFailed. The internal dataListener is handed
 * to the converted items, so their click, show, close and render events come back here and are
 * relayed through the base class notify methods.
 */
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
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.loader.BaseNativeLoader;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.List;
import java.util.concurrent.Callable;

public class NativeAdLoader extends BaseNativeLoader {
    private final String posId;
    private AdManager sdkContext;
    private com.ixtavio.mobad.core.web.WebShowController webShowController;
    private com.ixtavio.mobad.entry.AdLoader adRequester;
    private AdParams requestParams;
    private AdReporter adSource;
    private Bundle extras;
    private AdRouter adHandler;
    private Context context;
    /**
     * Its load and fail methods do nothing. The outcome of a load is reported from the listener
     * built in doLoad instead.
     */
    private AdLoadListener dataListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(List<TemplateAdItem> list) {
        }

        @Override
        public void onAdFailed(int errCode, String errMsg) {
        }

        @Override
        public void onAdClick(TemplateAdItem adObject) {
            NativeAdLoader.this.notifyClick(adObject);
        }

        @Override
        public void onAdShow(TemplateAdItem adObject) {
            NativeAdLoader.this.notifyExposure(adObject);
        }

        @Override
        public void onAdClose(TemplateAdItem adObject) {
            NativeAdLoader.this.notifyClosed(adObject);
        }

        @Override
        public void onRenderSuccess(TemplateAdItem adObject) {
            NativeAdLoader.this.notifyRenderSuccess(adObject);
        }

        @Override
        public void onRenderFail(AdRenderFailure error, TemplateAdItem adObject) {
            NativeAdLoader.this.notifyRenderFail(error, adObject);
        }
    };

    @Override
    protected boolean shouldIntercept(String appId) {
        return false;
    }

    public NativeAdLoader(AdManager sdkContext, AdLoadListener adListener, String posId, ServerFilter serverFilter, Bundle extras, AdReporter adSource, AdParams requestParams, AdRouter adHandler) {
        super(adListener);
        this.sdkContext = sdkContext;
        // The context comes from sdkContext, so a null sdkContext fails here with a
        // NullPointerException before any other field is set.
        this.context = sdkContext.getContext();
        this.posId = posId;
        this.adSource = adSource;
        this.requestParams = requestParams;
        this.adHandler = adHandler;
        this.adRequester = new com.ixtavio.mobad.entry.AdLoader(sdkContext.getContext(), adSource, posId);
        this.extras = extras;
        // The server filter is set on the export client, which WebHandler then wraps as the
        // web show controller for converted ads.
        WebExportClient exportClient = new WebExportClient(this.context, this.extras);
        exportClient.setServerFilter(serverFilter);
        this.webShowController = new WebHandler(exportClient, adHandler);
    }

    @Override
    protected boolean doLoad(String appId, int timeout) {
        LogUtil.debug("Ads-NT", "doLoad");
        // onLoadStart is reported before the request is built, so it fires even when the fetch
        // later fails.
        this.adSource.onLoadStart();
        // The request carries the native template ad type, the channel, subchannel, user data and
        // parameter 4 from requestParams, plus a session built from the same params.
        AdRequest request = new AdRequest(appId, this.posId, AdSessionFactory.NATIVE_TEMPLATE_AD_TYPE, timeout, this.requestParams.getChannel(), this.requestParams.getSubChannel(), this.requestParams.getUserData(), this.requestParams.getParam(4), AdSessionFactory.create(this.requestParams));
        this.adRequester.fetchMultiAd(request, new com.ixtavio.mobad.entry.AdLoader.MultiAdLoadListener() {
            @Override
            public void onLoadSuccess(MultiAdResponse response, MultiAdData data) {
                LogUtil.debug("Ads-NT", "load ad succ ", response, data);
                List<TemplateAdItem> adObjects = NativeAdConverter.convert(NativeAdLoader.this.sdkContext, NativeAdLoader.this.posId, response, data, NativeAdLoader.this.requestParams, AdDispatcher.getInstance().getServerClient(), NativeAdLoader.this.webShowController, NativeAdLoader.this.dataListener, NativeAdLoader.this.extras);
                // A null list from the converter is reported as failure code -1 with "unknown
                // error." even though the network load succeeded. Any non-null list, even an empty
                // one, goes to renderAds.
                if (null != adObjects) {
                    // The Callable given to renderAds always returns true.
                    NativeAdLoader.this.renderAds(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return true;
                        }
                    }, adObjects);
                    return;
                }
                LogUtil.debug("Ads-NT", "load ad succ but transform fail");
                NativeAdLoader.this.notifyFailed(-1, "unknown error.");
            }

            @Override
            public void onLoadFail(int errType, String errMsg) {
                LogUtil.debug("Ads-NT", "load ad fail ", Integer.valueOf(errType), errMsg);
                // The error type and message from the requester are forwarded unchanged.
                NativeAdLoader.this.notifyFailed(errType, errMsg);
            }
        });
        // Always returns true. The actual outcome is reported only through renderAds or
        // notifyFailed from the listener.
        return true;
    }

    @Override
    public void destroy() {
        // Teardown is skipped entirely when the base state is 5. Otherwise the base teardown runs
        // first, then the request helper is destroyed.
        if (getState() != 5) {
            super.destroy();
            this.adRequester.destroy();
        }
    }
}
