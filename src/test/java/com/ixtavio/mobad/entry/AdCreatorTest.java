package com.ixtavio.mobad.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.AdEvents;
import com.ixtavio.mobad.ContextService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.ad.InitListener;
import com.ixtavio.mobad.ad.banner.IBannerAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.base.BaseNativeAd;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.loader.BaseNativeLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * AdCreator, the SDK's start for ads of the separate ads app: its init's rules, what each create
 * call gives, and the trust check that refuses the stand-in ads app, so that every load fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCreatorTest {
    private final AdEvents events = new AdEvents();
    private final AdEvents.Params params = new AdEvents.Params();
    /**
     * An empty ContextService is enough for the create calls; with null in its place, as in
     * noService below, creating a banner returns null.
     */
    private final AdCreator creator = new AdCreator(new BiddingReporter("mobad"), params, new ContextService() {
    }, null);
    private final InitListener initListener = () -> events.add("init");
    private Activity activity;

    @Before
    public void setUp() {
        StandInAdsApp.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test ends with destroy, which, as the first test shows, puts the status back to
        // failure and makes the create calls return null.
        creator.destroy();
    }

    private void init(String appId) {
        creator.init(activity, appId, "1.0", "host", false, initListener);
    }

    private IBannerAd banner() {
        return creator.createBannerAd(activity, "banner", "", true, null, events);
    }

    @Test
    public void initRefusesAnEmptyAppIdOrTokenAndCanBeTriedAgain() {
        assertFalse(creator.getStatus(activity).success);
        init("");
        // An empty app id and then an empty token both leave the creator uninitialized, and
        // neither call reaches the listener's success.
        params.token = "";
        init("30123456");
        assertEquals(List.of(), events);
        assertFalse(creator.getStatus(activity).success);
        assertNull(banner());
        params.token = "token";
        init("30123456");
        // A second init after success does not call the listener again, so events holds a single
        // "init".
        init("30123456");
        assertEquals(List.of("init"), events);
        assertTrue(creator.getStatus(activity).success);
        assertNotNull(banner());
        // After destroy it starts again.
        creator.destroy();
        assertFalse(creator.getStatus(activity).success);
        assertNull(banner());
        init("30123456");
        assertEquals(List.of("init", "init"), events);
    }

    @Test
    public void aRefusedInitTellsItsListener() {
        InitListener listener = new InitListener() {
            public void onSuccess() { events.add("init"); }
            public void onFailed(String msg) { events.add("failed: " + msg); }
        };
        // The two refusals report different messages: "init error" for the empty app id and "init
        // but null token" for the empty token.
        creator.init(activity, "", "1.0", "host", false, listener);
        params.token = "";
        creator.init(activity, "30123456", "1.0", "host", false, listener);
        assertEquals(List.of("failed: init error", "failed: init but null token"), events);
    }

    @Test
    public void eachCreateIsNullBeforeInitAfterDestroyOrOnTheWrongContext() {
        assertNull(banner());
        assertNull(creator.createInterstitialAd(activity, "i", "", null, events));
        assertNull(creator.createRewardVideoAd(activity, "v", "", false, events));
        assertNull(creator.createNativeTempletAd(activity, null, "t", "", events));
        assertNull(creator.createNativeAdvanceAd(activity, "n", "", 0, 0, new NativeAdConfig(events), null));
        init("30123456");
        // Even after a good init, a null context still gives null for the banner and the
        // interstitial.
        assertNull(creator.createBannerAd(null, "banner", "", true, null, events));
        assertNull(creator.createInterstitialAd(null, "i", "", null, events));
        // A reward video needs an Activity; the native ads take any context.
        assertNull(creator.createRewardVideoAd(activity.getApplication(), "v", "", false, events));
        assertTrue(creator.createNativeTempletAd(activity.getApplication(), null, "t", "", events)
                instanceof com.ixtavio.mobad.nativead.loader.NativeAdLoader);
        assertTrue(creator.createNativeAdvanceAd(activity.getApplication(), "n", "", 0, 0, new NativeAdConfig(events), null)
                instanceof com.ixtavio.mobad.ipc.proxy.NativeAdLoader);
        // No ad context without the host's context service.
        AdCreator noService = new AdCreator(new BiddingReporter("mobad"), params, null, null);
        noService.init(activity, "30123456", "1.0", "host", false, null);
        assertNull(noService.createBannerAd(activity, "banner", "", true, null, events));
        creator.destroy();
        assertNull(creator.createRewardVideoAd(activity, "v", "", false, events));
    }

    @Test
    public void theTrustCheckRefusesTheStandInAdsAppSoEveryLoadFails() throws Exception {
        for (String posId : new String[]{"banner", "i", "v", "t", "n"}) {
            // Stocking each position means the failures below cannot come from a missing ad.
            AdsAppService.stock(posId, 0, "Ad");
        }
        init("30123456");
        banner().loadAd("r1");
        ((BaseInterstitialAd) creator.createInterstitialAd(activity, "i", "", null, events)).loadAd("r2");
        ((BaseInterstitialAd) creator.createRewardVideoAd(activity, "v", "", false, events)).loadAd("r3");
        ((BaseNativeLoader) creator.createNativeTempletAd(activity, null, "t", "", events)).loadAd("r4");
        ((BaseNativeAd) creator.createNativeAdvanceAd(activity, "n", "", 0, 0, new NativeAdConfig(events), null)).load("r5");
        // Six events are expected: the "init" from init plus one failure for each of the five
        // loads.
        StandInAdsApp.await(() -> events.size() == 6);
        assertEquals(5, Collections.frequency(events, "failed -1"));
        assertFalse(AdsAppService.calls().stream().anyMatch(c -> c.matches("(2|10|17):.*")));
    }
}
