/*
 * Drives NativeAdLoader against AdsAppService and checks the strings its listener records, in
 * order, plus the numbered calls the service logs. loader builds a loader whose listener turns
 * each callback into one event string, and loadLocal uses it to load and render an ad of template
 * 84. Each test stocks or styles a position first, then loads it, waits with StandInAdsApp.await
 * or advance, and only then reads events, items or AdsAppService.calls(). Feedback tags are chosen
 * through the latest alert dialog by chooseTag.
 */
package com.ixtavio.mobad.nativead.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.AdapterTests;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.entry.AdParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native template ads as the SDK loads them from the (stand-in) ads app: drawn here when the SDK
 * has the ad's template, else drawn by the ads app; each ad's events reach the loader's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * Fixed request parameters: channel on, sub-channel 5000, token "token", no user data, every
     * int parameter 0, no app config or init bundle, and container sizes ignored.
     */
    private static final AdParams PARAMS = new AdParams() {
        public boolean getChannel() { return true; }
        public long getSubChannel() { return 5000; }
        public boolean getUserData() { return false; }
        public int getParam(int kind) { return 0; }
        public String getToken() { return "token"; }
        public AppConfig getAppConfig() { return null; }
        public android.os.Bundle getInitParams() { return null; }
        public void setContainerSize(int width, int height) { }
    };
    /** A template id of the SDK's own (an image template). */
    private static final int LOCAL_TEMPLATE = 84;

    /**
     * Copy-on-write, so the test can read or stream the list while listener callbacks are still
     * appending to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set only by onAdLoaded and null until then; the remote test polls for it to become non-null
     * before reading.
     */
    private volatile List<TemplateAdItem> items;
    private Application app;

    @Before
    public void setUp() {
        // A fresh app per test; the loader's supplier hands this one out.
        app = StandInAdsApp.install();
    }

    /**
     * Each callback appends one string, so the order of the list is the order the loader called
     * the listener; render failures record only the failure code.
     */
    private NativeAdLoader loader(String posId) {
        return new NativeAdLoader(() -> app, new AdLoadListener() {
            public void onAdLoaded(List<TemplateAdItem> loaded) { items = loaded; events.add("loaded " + loaded.size()); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
            public void onRenderSuccess(TemplateAdItem item) { events.add("rendered"); }
            public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { events.add("render fail " + failure.getCode()); }
            public void onAdShow(TemplateAdItem item) { events.add("show"); }
            public void onAdClick(TemplateAdItem item) { events.add("click"); }
            public void onAdClose(TemplateAdItem item) { events.add("close"); }
        }, posId, StandInAdsApp.SELECTOR, null, new BiddingReporter("mobad"), PARAMS, null);
    }

    /**
     * Stocking the position and styling it with LOCAL_TEMPLATE makes the SDK draw the ad itself,
     * which is why the first item can be cast to TemplateNativeAd once "rendered" arrives.
     */
    private TemplateNativeAd loadLocal(String posId) throws Exception {
        AdsAppService.stock(posId, 0, "Local ad");
        AdsAppService.style(posId, LOCAL_TEMPLATE, 0);
        // The request id becomes the slot id with "-s0" added, as in "r-local-s0" in the later
        // reports.
        assertTrue(loader(posId).loadAd("r-" + posId));
        StandInAdsApp.await(() -> events.contains("rendered"));
        return (TemplateNativeAd) items.get(0);
    }

    /**
     * Taps the row at index in the most recent alert dialog, the feedback tag list, then advances
     * 10 so the choice is handled before the test checks.
     */
    private static void chooseTag(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        StandInAdsApp.advance(10);
    }

    @Test
    public void drawsAnAdOfAnSdkTemplateHereAndRelaysItsEvents() throws Exception {
        TemplateNativeAd ad = loadLocal("local");
        assertEquals(List.of("loaded 1", "rendered"), events);
        // The load itself is reported to the service as a call numbered 10.
        assertTrue(AdsAppService.calls().stream().anyMatch(c -> c.startsWith("10:")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad.getView());
        assertNotNull(AdapterTests.find(ad.getView(), "Local ad"));
        // Shown when attached, once: hidden and shown again it tells no more.
        ad.getView().setVisibility(View.INVISIBLE);
        ad.getView().setVisibility(View.VISIBLE);
        AdapterTests.tap(AdapterTests.find(ad.getView(), "Open"));
        AdapterTests.tap(AdapterTests.find(ad.getView(), "close"));
        assertEquals(List.of("loaded 1", "rendered", "show", "click", "close"), events);
        // The close is reported as call 15 with the position, 4112 and the slot id.
        StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.startsWith("15:local,4112,r-local-s0,")));
    }

    @Test
    public void anAdOfAnotherTemplateIsDrawnByTheAdsApp() throws Exception {
        AdsAppService.stock("remote", 0, "Remote ad");
        loader("remote").loadAd("r");
        StandInAdsApp.await(() -> null != items);
        TemplateAdItem ad = items.get(0);
        // An ad whose template the SDK lacks comes back as a NativeAdRenderer rather than a
        // TemplateNativeAd.
        assertTrue(ad instanceof NativeAdRenderer);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad.getView());
        // Advancing 16 on each poll lets the ads app's drawing proceed until the render callback
        // arrives.
        StandInAdsApp.await(() -> {
            StandInAdsApp.advance(16);
            return events.contains("rendered");
        });
        // "feedback" reaches no listener callback; it opens the tag dialog that chooseTag answers
        // below.
        for (String event : new String[]{"show", "click", "feedback"}) {
            AdsAppService.templateEvent("r-s0", event);
            StandInAdsApp.advance(10);
        }
        chooseTag(2);  // block this content: reported, the ad stays
        // Row index 2 is reported as tag 3, with true because this ad is drawn by the ads app; the
        // events after it show the ad was not closed.
        StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.startsWith("18:remote,4112,r-s0,3,true,")));
        assertEquals(List.of("loaded 1", "rendered", "show", "click"), events);
        AdsAppService.templateEvent("r-s0", "close");
        StandInAdsApp.advance(10);
        assertEquals(List.of("loaded 1", "rendered", "show", "click", "close"), events);
        // Closing destroys the ad: its template goes at the ads app.
        StandInAdsApp.await(() -> AdsAppService.calls().contains("6:r-s0"));
        StandInAdsApp.advance(100);
    }

    @Test
    public void failsWithTheAdsAppsCodeOrMinusOneForDataWithNoAd() throws Exception {
        // "none" was never stocked and fails with the service's NO_FILL code and "no ad"; "empty"
        // gets an answer without an ad and fails with -1 and "unknown error.".
        loader("none").loadAd("r1");
        AdsAppService.emptyAnswer("empty");
        loader("empty").loadAd("r2");
        // The two loads run concurrently, so their order is not asserted, only that both failures
        // arrived.
        StandInAdsApp.await(() -> events.size() == 2);
        assertTrue(events.contains("failed " + AdsAppService.NO_FILL + " no ad"));
        assertTrue(events.contains("failed -1 unknown error."));
    }

    @Test
    public void blockAndComplaintTagsKeepTheAdOtherTagsCloseIt() throws Exception {
        TemplateNativeAd ad = loadLocal("feedback");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad.getView());
        ad.onFeedbackClick(ad.getView(), null);
        chooseTag(2);  // block this content
        ad.onFeedbackClick(ad.getView(), null);
        chooseTag(3);  // complaint
        // Block and complaint each redraw the ad, giving one "rendered" apiece and no "close".
        assertEquals(List.of("loaded 1", "rendered", "show", "rendered", "rendered"), events);
        ad.onFeedbackClick(ad.getView(), null);
        // Row 0, not interested, closes the ad.
        chooseTag(0);  // not interested
        assertEquals("close", events.get(events.size() - 1));
        // Each tag is reported (id 18) as feedback on an ad drawn here.
        for (int tag : new int[]{3, 4, 1}) {
            // Reported tag is the row index plus one (2→3, 3→4, 0→1), with false for an ad drawn
            // here.
            StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.startsWith("18:feedback,4112,r-feedback-s0," + tag + ",false,")));
        }
    }
}
