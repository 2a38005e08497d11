/*
 * Loads an interstitial and shows it through the ads app. doLoad builds an AdRequest from the
 * host's params and hands it to fetch. On success the response is stored inside the callable given
 * to notifyLoaded. doShow then passes that response's session id and the activity's orientation to
 * the show client, with a FullScreenAdListener that reads adState. Subclasses reuse this path
 * through the protected constructor's own ad type and tag, and can override fetch, show and
 * showListener.
 */
package com.ixtavio.mobad.entry.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.adpresenter.FullScreenAdListener;
import com.ixtavio.mobad.base.AdState;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdShowActivityClient;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;
import com.ixtavio.process.bridge.selector.TargetSelector;
import java.util.concurrent.Callable;

/**
 * An interstitial ad of the ads app: loaded through AdLoader, shown by the ads app's show
 * activity, whose events reach the host's listener.
 */
public class InterstitialAdProxy extends BaseInterstitialAd implements InterstitialAd {
    /** The ad kind of interstitials, in the series of AdSessionFactory.AD_TYPE. */
    static final int AD_TYPE = 514;

    protected final String tag;
    protected final String posId;
    protected final AdLoader loader;
    protected final AdShowActivityClient showClient;
    private final int adType;
    private final InterstitialAdListener listener;
    private final AdReporter reporter;
    protected final AdParams params;
    private final AdRouter router;
    /**
     * Volatile because it is written from the load callback and read later by doShow.
     */
    private volatile AdResponse response;
    /** The ad's state as its show listener reads it: the base's shown (4) is showing (3). */
    protected final AdState adState = new AdState() {
        @Override
        public int getState() {
            // Example: a base state of 4 is reported as 3, while 2 or 5 pass through unchanged.
            return 4 == InterstitialAdProxy.this.getState() ? 3 : InterstitialAdProxy.this.getState();
        }
    };

    public InterstitialAdProxy(Context context, InterstitialAdListener listener, String posId, TargetSelector selector, Bundle extras,
                               AdReporter reporter, AdParams params, AdRouter router) {
        // Fixes the ad type to 514 and the log tag for plain interstitials.
        this(context, listener, posId, selector, extras, reporter, params, router, AD_TYPE, "Ads-Interstitial");
    }

    protected InterstitialAdProxy(Context context, InterstitialAdListener listener, String posId, TargetSelector selector, Bundle extras,
                                  AdReporter reporter, AdParams params, AdRouter router, int adType, String tag) {
        super(0, listener);
        this.listener = listener;
        this.posId = posId;
        this.reporter = reporter;
        this.params = params;
        this.router = router;
        this.adType = adType;
        this.tag = tag;
        // Each ad owns its own loader and show client. The show client gets the selector so the
        // show goes only to the target it accepts.
        loader = new AdLoader(context, reporter, posId);
        showClient = new AdShowActivityClient(context, extras);
        showClient.setServerFilter(selector);
    }

    @Override
    protected boolean doLoad(String token) {
        LogUtil.debug(tag, "doLoad");
        if (null != reporter) {
            // The reporter is optional, so the load-start report is skipped when it is null.
            reporter.onLoadStart();
        }
        // The request takes the cache flag, timeout and download flag from params, the scene type
        // that params gives for kind 4, and the SDK's extra info built by AdSessionFactory.
        AdRequest request = new AdRequest(token, posId, adType, 0, params.getChannel(), params.getSubChannel(), params.getUserData(),
                params.getParam(4), AdSessionFactory.create(params));
        fetch(request, new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(final AdResponse adResponse, AdData adData) {
                notifyLoaded(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Only the response is kept, since showing needs nothing but its session
                        // id; adData is ignored here.
                        response = adResponse;
                        return true;
                    }
                });
            }

            @Override
            public void onLoadFail(int code, String msg) {
                notifyLoadFailed(code, msg);
            }
        });
        // Returns true once the fetch is dispatched; the result arrives later through notifyLoaded
        // or notifyLoadFailed.
        return true;
    }

    protected void fetch(AdRequest request, AdLoader.AdLoadListener loadListener) {
        loader.fetchAd(request, loadListener);
    }

    @Override
    protected boolean doShow(Activity activity) {
        // The orientation is read from the activity's configuration at the moment of showing, not
        // at load time.
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
        try {
            show(activity, response.getSessionId(), landscape, showListener(listener));
            return true;
        } catch (BridgeExecuteException | BridgeDispatchException e) {
            LogUtil.warn(tag, "show fail", e);
            if (null != router) {
                router.handleError(e);
            }
            return false;
        }
    }

    protected void show(Activity activity, String sessionId, boolean landscape, FullScreenAdListener showListener)
            throws BridgeExecuteException, BridgeDispatchException {
        showClient.showAd(activity, posId, sessionId, adType, landscape, AdSessionFactory.create(params), showListener, null);
    }

    protected FullScreenAdListener showListener(InterstitialAdListener listener) {
        return new FullScreenAdListener(adState, tag, listener);
    }

    @Override
    public void release() {
        // The base is released first, then the loader is destroyed.
        super.release();
        loader.destroy();
    }
}
