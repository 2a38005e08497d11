package com.ixtavio.mobad.entry.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.AdEvents;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.bidding.BiddingReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Interstitial and reward video ads as AdCreator makes them, started behind the trust check
 * (StandInAdsApp): loaded from the stand-in ads app and shown by its show activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdProxyTest {
    /**
     * This list both collects the proxies' events and signals readiness: loadAndShow waits until
     * it contains "ready".
     */
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void setUp() {
        StandInAdsApp.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads the ad, shows it, taps it and closes the ads app's activity. */
    private void loadAndShow(BaseInterstitialAd ad) throws Exception {
        // Before loadAd has succeeded, showAd refuses and returns false.
        assertFalse(ad.showAd(activity));
        ad.loadAd("r");
        StandInAdsApp.await(() -> events.contains("ready"));
        // Once the ad is ready, showAd returns true and starts an activity of the ads app on the
        // host activity.
        assertTrue(ad.showAd(activity));
        // The intent the proxy started is replayed into a real AdsAppActivity. A click on the
        // first child of its content view produces the click event.
        ActivityController<AdsAppActivity> shown = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Destroying the shown activity produces the close event, and advancing 10 ms lets it be
        // delivered before the caller asserts.
        shown.destroy();
        StandInAdsApp.advance(10);
    }

    @Test
    public void interstitialIsShownByTheAdsApp() throws Exception {
        AdsAppService.stock("inter", 0, "Interstitial ad");
        loadAndShow(new InterstitialAdProxy(activity, events, "inter", StandInAdsApp.SELECTOR, null,
                new BiddingReporter("mobad"), new AdEvents.Params(), null));
        // The interstitial reports only show, click and close after ready; it reports no video or
        // reward events.
        assertEquals(List.of("ready", "show", "click", "close"), events);
        List<String> calls = AdsAppService.calls();
        assertTrue(calls.get(0).startsWith("2:"));
        assertTrue(calls.get(1).startsWith("1:inter,r-s0,514,false,"));
    }

    @Test
    public void rewardVideoLoadsWithItsDataAndRewardsWhenWatched() throws Exception {
        AdsAppService.stock("reward", 0, "Reward ad");
        loadAndShow(new RewardVideoAdProxy(activity, events, "reward", StandInAdsApp.SELECTOR, null,
                new BiddingReporter("mobad"), new AdEvents.Params(), null));
        assertEquals(List.of("ready", "show", "click", "video complete", "reward", "close"), events);
        List<String> calls = AdsAppService.calls();
        assertTrue(calls.get(0).startsWith("17:"));
        assertTrue(calls.get(1).startsWith("2:reward,r-s0,1028,false,"));
    }

    @Test
    public void aShowOfAnAdTheAdsAppNoLongerHasFails() throws Exception {
        AdsAppService.stock("gone", 0, "Gone ad");
        InterstitialAdProxy ad = new InterstitialAdProxy(activity, events, "gone", StandInAdsApp.SELECTOR, null,
                new BiddingReporter("mobad"), new AdEvents.Params(), null);
        ad.loadAd("r");
        StandInAdsApp.await(() -> events.contains("ready"));
        AdsAppService.reset();
        assertTrue(ad.showAd(activity));
        // The activity is only set up and never clicked or destroyed, so the one event it yields
        // is the failure.
        Robolectric.buildActivity(AdsAppActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        StandInAdsApp.advance(10);
        // After ready, no show, click or close arrives. The only event is a failure carrying the
        // activity's NOT_FOUND code.
        assertEquals(List.of("ready", "failed " + AdsAppActivity.NOT_FOUND), events);
    }
}
