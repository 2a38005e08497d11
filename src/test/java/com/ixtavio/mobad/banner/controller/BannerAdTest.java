/*
 * Exercises BannerAd and the template banner controller under Robolectric. Every ad event is
 * appended to one shared AdEvents list, and each test compares that list in order. setUp installs
 * StandInAdsApp before building the activity, so each banner made by the banner helper works
 * against the AdsAppService that stock and style script. Time is moved by hand:
 * StandInAdsApp.advance steps it forward and await polls a condition. The call strings that
 * AdsAppService records, matched by prefix in called, show which requests reached it.
 */
package com.ixtavio.mobad.banner.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.AdEvents;
import com.ixtavio.mobad.AdapterTests;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.adpresenter.BannerControllerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Banners as AdCreator makes them, started behind the trust check (StandInAdsApp): loaded from the
 * stand-in ads app, drawn by it or by the SDK's own template, their events relayed to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /**
     * Shared sink for every banner callback. It is compared against List.of strings, so its
     * entries are event strings in arrival order, such as "ready" or "failed " plus a code.
     */
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void setUp() {
        // Runs before each test, ahead of building the activity that the banners draw into.
        StandInAdsApp.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a BannerAd for posId that reaches the activity through a supplier, reports into the
     * shared events and uses StandInAdsApp.SELECTOR. Every banner here gets the same nulls, a
     * fresh BiddingReporter("mobad") and empty Params.
     */
    private BannerAd banner(String posId) {
        return new BannerAd(() -> activity, events, posId, StandInAdsApp.SELECTOR, null, new BiddingReporter("mobad"),
                new AdEvents.Params(), null);
    }

    /**
     * True when any call recorded by AdsAppService starts with prefix. The colon is part of the
     * prefix, so "2:" cannot match a call beginning "20:".
     */
    private static boolean called(String prefix) {
        return AdsAppService.calls().stream().anyMatch(c -> c.startsWith(prefix));
    }

    @Test
    public void loadsABannerTheAdsAppDrawsAndRelaysItsEvents() throws Exception {
        AdsAppService.stock("banner", 0, "Banner ad");
        BannerAd ad = banner("banner");
        // The view is attached before loadAd, so it is already inside the activity when the
        // drawing arrives.
        activity.setContentView(ad.getView());
        ad.loadAd("r");
        // Drawn by the ads app (id 5), its template then sends its events.
        StandInAdsApp.await(() -> {
            StandInAdsApp.advance(16);
            return AdsAppService.templateEvent("r-s0", "show");
        });
        // The load must have reached the service as a call with prefix 2:.
        assertTrue(called("2:"));
        // Click and close are sent one at a time, with 10 of advance after each, so each relay
        // arrives before the next event is sent.
        for (String event : new String[]{"click", "close"}) {
            AdsAppService.templateEvent("r-s0", event);
            StandInAdsApp.advance(10);
        }
        // ready comes from the load itself; show, click and close come from the template events,
        // in the order they were sent.
        assertEquals(List.of("ready", "show", "click", "close"), events);
        // The close destroys the drawing at the ads app.
        StandInAdsApp.await(() -> AdsAppService.calls().contains("6:r-s0"));
        // A position that was never stocked adds one failure event, carrying
        // AdsAppService.NO_FILL, as the fifth entry.
        banner("none").loadAd("r2");
        StandInAdsApp.await(() -> events.size() == 5);
        assertEquals("failed " + AdsAppService.NO_FILL, events.get(4));
    }

    @Test
    public void aDestroyedBannerDropsItsLoadAndDestroyTwiceIsHarmless() throws Exception {
        AdsAppService.stock("late", 100, "Late ad");
        BannerAd ad = banner("late");
        ad.loadAd("r");
        // The load is allowed to reach the service before destroy, so destroy has to drop a
        // request that is already in flight.
        StandInAdsApp.await(() -> called("2:"));
        ad.destroy();
        // A second destroy must neither throw nor emit anything.
        ad.destroy();
        // A load made after destroy is ignored as well.
        ad.loadAd("r2");
        // Advancing 200, more than the 100 given to the stock for late, lets any surviving load
        // deliver before the checks.
        StandInAdsApp.advance(200);
        // No event, no child view, an eCPM of 0 and no call with prefix 5: together show that
        // neither load produced a drawing.
        assertEquals(List.of(), events);
        assertEquals(0, ((ViewGroup) ad.getView()).getChildCount());
        assertEquals(0, ad.getEcpm());
        assertFalse(called("5:"));
    }

    @Test
    public void anAdOfAnSdkTemplateIsDrawnHereWithItsFeedback() throws Exception {
        AdsAppService.style("local", 84, 0);
        // The AdData comes straight from StandInAdsApp, so the controller can be built from the
        // factory without a BannerAd.
        AdData data = StandInAdsApp.loadAd("local", "Local ad");
        // For this data the factory returns a TemplateBannerController, which draws in this
        // process and reports into the same events list.
        BannerController local = BannerControllerFactory.create(() -> activity, "local", null, data, new AdEvents.Params(),
                AdDispatcher.getInstance().getServerClient(), new WebHandler(new WebExportClient(activity, null), null), events, null);
        assertTrue(local instanceof TemplateBannerController);
        activity.setContentView(local.getView());
        local.render();
        AdapterTests.tap(AdapterTests.find(local.getView(), "Open"));
        AdapterTests.tap(AdapterTests.find(local.getView(), "feedback"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);  // block this content: the ad stays
        StandInAdsApp.advance(10);
        // Blocking the content keeps the ad, so only the show from rendering and the click from
        // tapping Open have been recorded.
        assertEquals(List.of("show", "click"), events);
        AdapterTests.tap(AdapterTests.find(local.getView(), "feedback"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // not interested: it closes
        StandInAdsApp.advance(10);
        assertEquals(List.of("show", "click", "close"), events);
        // Both feedback choices must reach the service as prefix 18: calls for position local and
        // request r-local-s0, one with tag 3 and one with tag 1.
        for (int tag : new int[]{3, 1}) {
            StandInAdsApp.await(() -> called("18:local,257,r-local-s0," + tag + ",false,"));
        }
    }
}
