/*
 * Runs the GDT banner, express, native and interstitial adapters against ads put into AdInventory.
 * One Recorder acts as every listener and interaction callback, so each test reads outcomes as
 * strings in a single ordered list. Loads finish asynchronously: waitFor idles the main looper
 * until an expected string appears, and record looks up a reported record whose fields the tests
 * inspect. The builder helpers fix every argument except the position id. tearDown clears
 * AdInventory and resets the SDK, so puts, failures, VIP switches and thresholds do not carry over
 * into the next test.
 */
package com.ixtavio.mobad.banner;

import static com.ixtavio.mobad.AdapterTests.find;
import static com.ixtavio.mobad.AdapterTests.idleUntil;
import static com.ixtavio.mobad.AdapterTests.record;
import static com.ixtavio.mobad.AdapterTests.resetSdk;
import static com.ixtavio.mobad.AdapterTests.tap;
import static com.ixtavio.mobad.AdapterTests.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.SizeInfo;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The GDT adapters driven through their base classes, against the com.qq.e stand-in and BiddingReporter. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdaptersTest {

    /**
     * Shared by every builder below, so all adapters in one test write into the same list.
     */
    private final Recorder events = new Recorder();
    private Activity activity;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every ad's image URL points at a file written before any load, so image loading can
        // succeed. The missing-image test swaps in a URL with no file behind it.
        imageUrl = writeImage(activity, "ad.png");
    }

    @After
    public void tearDown() {
        AdInventory.clear();
        resetSdk();
    }

    /**
     * Sets the title, price and shared image; tests set any other fields before AdInventory.put.
     */
    private AdInventory.Ad ad(String title, int ecpm) {
        AdInventory.Ad ad = new AdInventory.Ad();
        ad.title = title;
        ad.ecpm = ecpm;
        ad.imgUrl = imageUrl;
        return ad;
    }

    private void waitFor(String event) throws InterruptedException {
        // idleUntil drives the looper until the event appears. If it never does, the assertion
        // message prints the whole log.
        idleUntil(() -> events.contains(event));
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private GdtBannerAd banner(String posId, AdSizeInfo size) {
        // PrivacyInfo gets the recorder, so opening a compliance page logs "open", the type and
        // the privacy URL.
        return new GdtBannerAd(activity, posId, "app", false, size, new PrivacyInfo(events), events,
                new ImageLoader(activity), null, new BiddingReporter("gdt"));
    }

    private GdtNativeTemplateAd express(String posId) {
        return new GdtNativeTemplateAd(activity, new SizeInfo(0, 0), "tag", posId, "src", events, new BiddingReporter("gdt"));
    }

    private GdtNativeAd nativeAd(String posId) {
        return new GdtNativeAd(activity, "t", posId, "app", 320, 180, "", new NativeAdConfig(events), null, new BiddingReporter("gdt"));
    }

    private GdtInterstitialAd interstitial(String posId, boolean bidding) {
        AdConfig config = new AdConfig();
        // The first interstitial test sets this to true and then expects the inventory ad's
        // bidEcpm to equal its ecpm after show.
        config.biddingEnabled = bidding;
        return new GdtInterstitialAd(activity, "t", posId, "app", 0, events, new BiddingReporter("gdt"), config);
    }

    @Test
    public void nativeStyleBannerRendersReportsBidsAndOpensCompliancePages() throws Exception {
        AdInventory.Ad ad = ad("banner", 300);
        ad.appName = "App";
        ad.versionName = "1.0";
        ad.authorName = "Dev";
        ad.privacyUrl = "privacy";
        AdInventory.put("b1", ad);
        // 615 by 210 gives the native-style banner with its text, compliance and close views. The
        // next test passes null for the default banner.
        GdtBannerAd banner = banner("b1", new AdSizeInfo(615, 210));
        banner.loadAd("req-1");
        waitFor("ready");
        assertEquals(300, banner.getEcpm());
        // The price, 300, comes back both from getEcpm and in the load_success record. The request
        // record names gdt as the source.
        assertEquals("300", record("load_success").fields.get("ecpm"));
        assertEquals("gdt", record("request").fields.get("adSource"));

        // Attaching the view to the window is what produces the show event.
        activity.setContentView(banner.getView());
        waitFor("show");
        assertEquals("true", record("show").fields.get("first"));
        tap(find(banner.getView(), "banner"));
        assertTrue(events.contains("click"));
        assertEquals("true", record("click").fields.get("first"));
        // Tapping the two compliance texts opens the privacy URL with types 0 and 2.
        find(banner.getView(), "隐私").performClick();
        find(banner.getView(), "功能").performClick();
        assertTrue(events.contains("open 0 privacy"));
        assertTrue(events.contains("open 2 privacy"));

        // After these calls, winPrice holds 300, the ad's own price rather than the 250 passed in,
        // while lossPrice keeps 500.
        banner.reportWin(250);
        banner.reportLoss(500, "outbid", 2);
        assertEquals(300, ad.winPrice);
        assertEquals(500, ad.lossPrice);

        find(banner.getView(), "close").performClick();
        assertTrue(events.contains("close"));
        record("close");
        // After destroy and an idle, getEcpm reads 0 again.
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getEcpm());
    }

    @Test
    public void defaultBannerLoadsIntoItsViewAndCloses() throws Exception {
        AdInventory.put("b2", ad("plain banner", 90));
        GdtBannerAd banner = banner("b2", null);
        banner.loadAd("req-2");
        waitFor("ready");
        activity.setContentView(banner.getView());
        waitFor("show");
        find(banner.getView(), "close").performClick();
        assertTrue(events.contains("close"));
        // Closing the default banner leaves its container view with no children.
        assertEquals(0, ((ViewGroup) banner.getView()).getChildCount());
    }

    @Test
    public void expressItemsAreRenderedAndEachReportsShowClickAndClose() throws Exception {
        // Two ads are put under e1, yet the load reports "loaded 1" and renders "first", so the
        // item used is templates.get(0).
        AdInventory.put("e1", ad("first", 30), ad("second", 80));
        GdtNativeTemplateAd loader = express("e1");
        loader.loadAd("t1");
        waitFor("loaded 1");
        waitFor("rendered first");
        TemplateAdItem item = events.templates.get(0);
        activity.setContentView(item.getView());
        waitFor("show first");
        // Item events carry the title read by Recorder.title, so the click logs as "click first".
        tap(find(item.getView(), "first"));
        find(item.getView(), "close").performClick();
        assertTrue(events.contains("click first"));
        assertTrue(events.contains("close first"));
        // The click record keeps t1, the request id passed to loadAd.
        assertEquals("t1", record("click").fields.get("requestId"));
        assertEquals("true", record("click").fields.get("first"));
    }

    @Test
    public void nativeItemsBindViewsReportOneExposureClicksByAreaAndVideo() throws Exception {
        AdInventory.Ad ad = ad("native", 120);
        // patternType 2 with a video duration gives an item of style 13 whose media starts playing
        // and completes after 1000 ms of looper time.
        ad.patternType = 2;
        ad.videoDuration = 1000;
        AdInventory.put("n1", ad);
        nativeAd("n1").load("tok");
        waitFor("items 1");
        NativeAdItem item = events.items.get(0);
        assertEquals("native", item.getTitle());
        assertEquals(13, item.getAdStyle());
        assertEquals(imageUrl, item.getImageList().get(0).getUrl());

        item.setAdInteraction(events);
        NativeAdContainer container = new NativeAdContainer(activity);
        View other = new View(activity);
        View creative = new View(activity);
        container.addView(other);
        container.addView(creative);
        FrameLayout media = new FrameLayout(activity);
        container.addView(media);
        // other goes in as the fourth argument and creative as the fifth. A click on creative logs
        // area 1, a click on other logs area 2, and a repeated creative click logs nothing more.
        item.bindAdToView(activity, container, null, new ArrayList<>(Collections.singletonList(other)),
                new ArrayList<>(Collections.singletonList(creative)));
        item.bindMediaView(activity, media, events);
        activity.setContentView(container);
        waitFor("exposure");
        creative.performClick();
        other.performClick();
        creative.performClick();
        assertEquals(Arrays.asList("area 1", "area 2"), events.matching("area"));
        // Exactly one exposure, even though the container stays attached through the later idles.
        assertEquals(1, events.matching("exposure").size());
        waitFor("video start");
        // Advancing the clock by the ad's 1000 ms video duration completes playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(events.contains("video complete"));
    }

    @Test
    public void interstitialLoadsThenShowsAtItsBidAndReportsExposureClickClose() throws Exception {
        AdInventory.Ad ad = ad("interstitial", 200);
        AdInventory.put("i1", ad);
        GdtInterstitialAd interstitial = interstitial("i1", true);
        interstitial.loadAd("tok");
        waitFor("ready");
        // showAd returns true once the ad is ready; the window's decor view then holds the
        // interstitial's views for find.
        assertTrue(interstitial.showAd(activity));
        waitFor("show");
        // With bidding on, showing passes the ad's 200 as bidEcpm.
        assertEquals(200, ad.bidEcpm);
        View root = activity.getWindow().getDecorView();
        tap(find(root, "interstitial"));
        find(root, "close").performClick();
        assertTrue(events.contains("click"));
        assertTrue(events.contains("close"));
        // The ad_show record carries the position id, i1.
        assertEquals("i1", record("ad_show").fields.get("posId"));
        record("show");
        record("close");
    }

    @Test
    public void vipUsersGetNoAdAndTheVipEventIsReported() throws Exception {
        AdInventory.put("v", ad("vip", 100));
        GdtNativeTemplateAd loader = express("v");
        loader.loadAd("t1");
        waitFor("loaded 1");
        // Turns VIP on for types 2 to 4. After that, loads from all four adapters fail with -1,
        // and each one records a VIP exercise.
        for (int type = 2; type <= 4; type++) {
            SdkManager.getPolicyService().setVipEnabled(type, true);
        }
        // Clearing the records means the load_fail found below comes from these loads; it carries
        // the express loader's t2.
        SdkManager.getStatReporter().getRecords().clear();
        loader.loadAd("t2");
        banner("v", new AdSizeInfo(615, 210)).loadAd("r");
        nativeAd("v").load("t");
        interstitial("v", false).loadAd("t");
        // A counting loop rather than waitFor, because it needs four failures, not one string. 500
        // rounds of 10 ms cap it at about 5 s.
        for (int i = 0; i < 500 && events.matching("failed -1").size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, events.matching("failed -1").size());
        assertEquals(4, SdkManager.getPolicyService().getVipExercises().size());
        assertEquals("t2", record("load_fail").fields.get("requestId"));
    }

    @Test
    public void adsPricedUnderTheThresholdFailWhileThoseAtItLoad() throws Exception {
        // Threshold 100: the three adapters loading the 80 ad fail with -1 and record
        // isBiddingSucWithThreshold false, while the native load of the 120 ad succeeds.
        SdkManager.getSettings().setBiddingThreshold(100);
        AdInventory.put("cheap", ad("cheap", 80));
        AdInventory.put("dear", ad("dear", 120));
        express("cheap").loadAd("t");
        interstitial("cheap", false).loadAd("t");
        banner("cheap", new AdSizeInfo(615, 210)).loadAd("r");
        nativeAd("dear").load("t");
        for (int i = 0; i < 500 && events.matching("failed -1").size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, events.matching("failed -1").size());
        assertEquals("false", record("load_fail").fields.get("isBiddingSucWithThreshold"));
        waitFor("items 1");
        assertEquals("120", record("load_success").fields.get("ecpm"));
    }

    @Test
    public void renderFailuresFailTheLoadOrTheItem() throws Exception {
        AdInventory.Ad broken = ad("broken", 50);
        // renderFails makes the express item log "render failed" and the interstitial load fail
        // with -1.
        broken.renderFails = true;
        AdInventory.put("r", broken);
        express("r").loadAd("t");
        waitFor("render failed");
        interstitial("r", false).loadAd("t");
        waitFor("failed -1");
        AdInventory.Ad missing = ad("missing", 50);
        // A file URI with no file behind it makes the banner's image load fail, mapped to 10004.
        missing.imgUrl = new File(activity.getCacheDir(), "none.png").toURI().toString();
        AdInventory.put("m", missing);
        banner("m", new AdSizeInfo(615, 210)).loadAd("r");
        waitFor("failed 10004");
    }

    @Test
    public void noFillAndErrorsReachTheListenersMapped() throws Exception {
        // err is set to fail with 6000. "none" is never put, so loads for it get no fill.
        AdInventory.fail("err", 6000, "internal");
        banner("none", null).loadAd("r");
        // With no fill, the default banner's listener sees 5004 while its load_fail record keeps
        // 10004. The native load's listener gets 10004.
        waitFor("failed 5004");
        assertEquals("10004", record("load_fail").fields.get("code"));
        nativeAd("none").load("t");
        waitFor("failed 10004");
        express("err").loadAd("t");
        // The inventory error 6000 reaches the express listener unchanged.
        waitFor("failed 6000");
        interstitial("none", true).loadAd("t");
        // Waits for a second 10004, from the interstitial, using 100 idle rounds with no sleep.
        for (int i = 0; i < 100 && events.matching("failed 10004").size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, events.matching("failed 10004").size());
    }

    /** Every listener of the host, writing what it is told. */
    private static class Recorder extends ArrayList<String> implements AdRequestParams, AdParams, NativeAdConfig.Listener,
            AdLoadListener, AdInteraction, AdMediaCallback, ComplianceListener {
        /**
         * Template items from onAdLoaded and native items from onAdsLoaded are kept, so tests can
         * render and bind them after the event.
         */
        final List<TemplateAdItem> templates = new ArrayList<>();
        final List<NativeAdItem> items = new ArrayList<>();

        /**
         * Returns the events starting with prefix, in arrival order. Tests count these, since
         * contains cannot detect duplicates.
         */
        List<String> matching(String prefix) {
            List<String> found = new ArrayList<>();
            for (String event : this) {
                if (event.startsWith(prefix)) {
                    found.add(event);
                }
            }
            return found;
        }

        private String title(TemplateAdItem item) {
            // Reads the text of the first child of the first child of the item's view; a different
            // view layout would throw ClassCastException here.
            return ((TextView) ((ViewGroup) ((ViewGroup) item.getView()).getChildAt(0)).getChildAt(0)).getText().toString();
        }

        @Override public void onAdShow(String templateType) { add("show"); }
        @Override public void onAdClick(long reportId) { add("click"); }
        @Override public void onAdReady() { add("ready"); }
        @Override public void onAdClose() { add("close"); }
        @Override public void onAdFailed(int code, String msg) { add("failed " + code); }
        /**
         * These overloads log the same strings as onAdShow(String) and onAdClick(long), so the log
         * does not show which interface was called.
         */
        @Override public void onAdShow() { add("show"); }
        @Override public void onAdClick() { add("click"); }
        @Override public void onAdsLoaded(List<NativeAdItem> list) { items.addAll(list); add("items " + list.size()); }
        @Override public void onAdLoaded(List<TemplateAdItem> list) { templates.addAll(list); add("loaded " + list.size()); }
        @Override public void onRenderSuccess(TemplateAdItem item) { add("rendered " + title(item)); }
        @Override public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { add("render failed"); }
        @Override public void onAdShow(TemplateAdItem item) { add("show " + title(item)); }
        @Override public void onAdClick(TemplateAdItem item) { add("click " + title(item)); }
        @Override public void onAdClose(TemplateAdItem item) { add("close " + title(item)); }
        @Override public void onClick(int area) { add("area " + area); }
        @Override public void onExposure() { add("exposure"); }
        @Override public void onError(int code, String msg) { add("error " + code); }
        @Override public void onVideoStart() { add("video start"); }
        @Override public void onVideoComplete() { add("video complete"); }
        @Override public void onVideoError(int code, String msg) { add("video error " + code); }
        /**
         * Logs the type and privacy URL; onDismiss is never run.
         */
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { add("open " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { add("release"); }
    }
}
