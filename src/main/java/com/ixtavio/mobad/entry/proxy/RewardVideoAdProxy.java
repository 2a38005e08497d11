/*
 * Specializes the interstitial proxy flow for reward videos. The constructor hands the reward ad
 * type and its log tag to the superclass. fetch routes the load through the loader's video fetch.
 * show asks the show client for an interactive ad under that same ad type, with a session built
 * from the params. The show listener adds one event to the base full-screen listener: a reward,
 * which after the base handling is posted to the UI thread and given to the host's reward
 * listener.
 */
package com.ixtavio.mobad.entry.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.adpresenter.FullScreenAdListener;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;
import com.ixtavio.process.bridge.selector.TargetSelector;

/**
 * A reward video ad of the ads app: loaded with its data (fetchVideoAd), shown interactively by
 * the ads app's show activity, which also tells of the reward (its onAdClose).
 */
public class RewardVideoAdProxy extends InterstitialAdProxy implements RewardVideoAd {
    /** The ad kind of reward videos, in the series of AdSessionFactory.AD_TYPE. */
    static final int AD_TYPE = 1028;

    /**
     * The listener is typed as a reward listener here; showListener later casts its listener
     * argument to that type to deliver onReward.
     */
    public RewardVideoAdProxy(Activity activity, RewardVideoAdListener listener, String posId, TargetSelector selector, Bundle extras,
                              AdReporter reporter, AdParams params, AdRouter router) {
        super(activity, listener, posId, selector, extras, reporter, params, router, AD_TYPE, "Ads-RewardVideo");
    }

    @Override
    protected void fetch(AdRequest request, AdLoader.AdLoadListener loadListener) {
        loader.fetchVideoAd(request, loadListener);
    }

    @Override
    protected void show(Activity activity, String sessionId, boolean landscape, FullScreenAdListener showListener)
            throws BridgeExecuteException, BridgeDispatchException {
        // A new session is created from params on every show, and the ad type must match the one
        // given to the superclass so both sides treat the session as a reward video.
        showClient.showInteractiveAd(activity, posId, sessionId, AD_TYPE, landscape, AdSessionFactory.create(params), showListener, null);
    }

    @Override
    protected FullScreenAdListener showListener(final InterstitialAdListener listener) {
        return new FullScreenAdListener(adState, tag, listener) {
            @Override
            public void onReward() throws RemoteException {
                // The base listener's reward handling runs before the host hears of the reward.
                super.onReward();
                // The host's onReward is posted to the UI thread through the ad's state rather
                // than called on the thread that delivered the event.
                runOnUiThread(adState, new Runnable() {
                    @Override
                    public void run() {
                        ((RewardVideoAdListener) listener).onReward();
                    }
                });
            }
        };
    }
}
