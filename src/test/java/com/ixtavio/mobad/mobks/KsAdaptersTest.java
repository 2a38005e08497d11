package com.ixtavio.mobad.mobks;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.banner.AdSizeInfo;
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
import com.ixtavio.mobad.ad.reward.RewardAdParams;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;
import com.kwad.sdk.api.KsAdInventory;
import com.kwad.sdk.api.KsImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixtavio.mobad.AdapterTests.idleUntil;
import static com.ixtavio.mobad.AdapterTests.resetSdk;
import static com.ixtavio.mobad.AdapterTests.tap;
import static com.ixtavio.mobad.AdapterTests.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Ks adapters driven through their base classes, against the com.kwad.sdk stand-in and BiddingReporter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KsAdaptersTest {

    /**
     * This single object is both the listener and the parameter source for every adapter, so its
     * list holds the events of all ads in one order.
     */
    private final Recorder events = new Recorder();
    private Activity activity;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // writeImage writes a local file, and the URL it returns becomes the image of every ad
        // that ad() builds.
        imageUrl = writeImage(activity, "ad.png");
    }

    @After
    public void tearDown() {
        KsAdInventory.clear();
        resetSdk();
    }

    /**
     * Builds an ad with the given name and ecpm and one 1280x720 image. Tests then set any extra
     * fields before putting it into the inventory.
     */
    private KsAdInventory.Ad ad(String name, int ecpm) {
        KsAdInventory.Ad ad = new KsAdInventory.Ad();
        ad.appName = name;
        ad.ecpm = ecpm;
        ad.images.add(new KsImage(imageUrl, 1280, 720));
        return ad;
    }

    /** Runs the main looper until the host has been told event count times, waiting for image downloads. */
    private void waitFor(String event, int count) throws InterruptedException {
        // The wait is followed by an exact count, so an extra callback fails the test too. The
        // failure message lists every recorded event.
        idleUntil(() -> events.matching(event).size() >= count);
        assertEquals(events.toString(), count, events.matching(event).size());
    }

    private void waitFor(String event) throws InterruptedException {
        waitFor(event, 1);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock by the given ms and runs every task that falls due, which
        // drives timers such as the splash close delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the value of one field from each stat record of the given event, in recording order.
     * A record without that field contributes null.
     */
    private static List<String> records(String event, String field) {
        List<String> found = new ArrayList<>();
        for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
            if (event.equals(record.event)) {
                found.add(record.fields.get(field));
            }
        }
        return found;
    }

    /**
     * Depth-first search for a TextView whose text, or whose content description, equals the given
     * string. Children are visited from the last to the first, so when two views match, the one
     * added later is returned.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(view.getContentDescription()))) {
            return view;
        }
        // A view that is not a ViewGroup starts the index at -1, so the loop never runs.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private View page() {
        // The decor view is the root of the activity window and holds whatever the interstitial,
        // full-screen and reward ads put onto it.
        return activity.getWindow().getDecorView();
    }

    private KsBannerAdImpl banner(long scene) {
        // Builds a banner for the "banner" position at the given scene with a 615x210 size. The
        // Recorder serves both as the privacy listener and as the host listener.
        return new KsBannerAdImpl(activity, "banner", scene, new AdSizeInfo(615, 210), new PrivacyInfo(events), events,
                new ImageLoader(activity), null, new BiddingReporter("ks"));
    }

    private KsNativeAdLoader nativeAds(long scene) {
        return new KsNativeAdLoader(activity, "native", scene, "logo", new NativeAdConfig(events), new PrivacyInfo(events),
                new BiddingReporter("ks"));
    }

    @Test
    public void bannerRendersTheFirstImageAndReportsShowClickClose() throws Exception {
        KsAdInventory.Ad ad = ad("Banner app", 300);
        // With the interaction type, app version, corporation name and privacy URL set, the banner
        // shows the privacy label that is tapped below.
        ad.interactionType = 1;
        ad.appVersion = "1.0";
        ad.corporationName = "Dev";
        ad.privacyUrl = "privacy";
        KsAdInventory.put(1, ad);
        KsBannerAdImpl banner = banner(1);
        banner.loadAd("r1");
        waitFor("ready");
        ViewGroup view = (ViewGroup) banner.getView();
        // The banner view holds exactly one child once the ad is ready.
        assertEquals(1, view.getChildCount());
        // The load_success stat carries the ad's ecpm of 300 as a string.
        assertEquals(Arrays.asList("300"), records("load_success", "ecpm"));
        activity.setContentView(view);
        waitFor("show");
        // Two taps give two click stats, and the field "first" is true only for the first tap.
        tap(find(view, "Banner app"));
        tap(find(view, "Banner app"));
        assertEquals(Arrays.asList("true", "false"), records("click", "first"));
        // Tapping the label with this text opens compliance type 0, carrying the ad's privacy URL.
        find(view, "隐私").performClick();
        assertTrue(events.contains("open 0 privacy"));
        find(view, "close").performClick();
        assertTrue(events.contains("close"));
        // Closing empties the banner view and writes exactly one close stat.
        assertEquals(0, view.getChildCount());
        assertEquals(1, records("close", "posId").size());
    }

    @Test
    public void nativeItemsCarryTheContentAndBindClickVideoAndComplianceViews() throws Exception {
        KsAdInventory.Ad ad = ad("Native app", 400);
        // With materialType 1 and the video size and duration set, the item reports style 16, as
        // the assertion below checks.
        ad.materialType = 1;
        ad.videoWidth = 720;
        ad.videoHeight = 1280;
        ad.videoDuration = 2;
        ad.actionDescription = "Open";
        ad.interactionType = 1;
        ad.privacyUrl = "privacy";
        ad.permissionUrl = "permissions";
        // Two ads under scene 2 reach the host as one list, hence "items 2".
        KsAdInventory.put(2, ad, ad("Second app", 250));
        nativeAds(2).load("r2");
        waitFor("items 2");
        NativeAdItem item = events.items.get(0);
        assertEquals("Native app", item.getTitle());
        assertEquals(16, item.getAdStyle());
        assertEquals("Open", item.getButtonText());
        // The material info URL is the "logo" string passed to the loader, not anything taken from
        // the ad.
        assertEquals("logo", item.getMaterialInfo().getUrl());
        assertEquals(imageUrl, item.getImageList().get(0).getUrl());
        item.setAdInteraction(events);
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        View privacy = new View(activity);
        View permissions = new View(activity);
        FrameLayout media = new FrameLayout(activity);
        for (View child : Arrays.asList(title, privacy, permissions, media)) {
            container.addView(child);
        }
        // The title is the only click view, and each of its clicks is reported with area 2.
        item.bindAdToView(activity, container, null, new ArrayList<>(Arrays.<View>asList(title)), null);
        // The Recorder is the media callback. Binding the media view adds one child to media,
        // which the later check counts.
        item.bindMediaView(activity, media, events);
        // The privacy view is bound as the first list and the permissions view as the second. A
        // tap on the permissions view opens compliance type 1, which carries the ad's privacy URL.
        item.bindComplianceView(activity, new ArrayList<>(Arrays.asList(privacy)), events,
                new ArrayList<>(Arrays.asList(permissions)), events);
        activity.setContentView(container);
        waitFor("exposure");
        title.performClick();
        title.performClick();
        assertEquals(Arrays.asList("area 2", "area 2"), events.matching("area"));
        assertEquals(Arrays.asList("true", "false"), records("click", "first"));
        assertEquals(1, records("show", "first").size());
        permissions.performClick();
        assertTrue(events.contains("open 1 privacy"));
        // Runs the dismiss action that open captured, which comes back to the host as onDismiss.
        events.dismiss.run();
        assertTrue(events.contains("dismissed"));
        assertEquals(1, media.getChildCount());
        // Two seconds of looper time let the video play to completion.
        idle(2000);
        assertTrue(events.contains("video complete"));
        // Destroying the item calls release on the media callback.
        item.destroy();
        assertTrue(events.contains("release"));
    }

    @Test
    public void feedItemsRenderOnLoadAndRelayShowClickDislike() throws Exception {
        KsAdInventory.put(3, ad("Feed app", 80));
        // Feed ads render as soon as they load, with no separate render call. The size passed is 0
        // by 0.
        new KsFeedAdLoader(activity, "feed", 3, new SizeInfo(0, 0), events, new BiddingReporter("ks")).loadAd("r3");
        waitFor("rendered");
        View view = events.templates.get(0).getView();
        assertEquals(View.VISIBLE, view.getVisibility());
        activity.setContentView(view);
        waitFor("show item");
        // The text includes the trailing space, exactly as the feed view renders the app name.
        tap(find(view, "Feed app "));
        find(view, "close").performClick();
        assertTrue(events.containsAll(Arrays.asList("click item", "close item")));
    }

    @Test
    public void interstitialAndFullScreenVideoLoadThenShowOnTheActivity() throws Exception {
        KsAdInventory.put(4, ad("Interstitial app", 200));
        KsAdInventory.put(5, ad("Video app", 150));
        KsInterstitialAdImpl interstitial = new KsInterstitialAdImpl(activity, "inter", 4, 0, events, new BiddingReporter("ks"));
        KsInterstitialVideoAd video = new KsInterstitialVideoAd(activity, "video", 5, true, 0, events, new BiddingReporter("ks"));
        interstitial.loadAd("r4");
        video.loadAd("r5");
        // Both ads use local images, so 10 ms of looper time is enough for both loads to become
        // ready.
        idle(10);
        assertTrue(interstitial.showAd(activity));
        waitFor("show");
        tap(find(page(), "Interstitial app "));
        find(page(), "close").performClick();
        assertTrue(video.showAd(activity));
        idle(100);
        tap(find(page(), "Video app "));
        find(page(), "close").performClick();
        // The events of both ads share one list, so the order shows the interstitial's show, click
        // and close all happening before the video's.
        assertEquals(Arrays.asList("ready", "ready", "show", "click", "close", "show", "click", "close"), events);
        // Each of the two shows writes its own ad_show stat.
        assertEquals(2, records("ad_show", "posId").size());
    }

    @Test
    public void splashClosesHalfASecondAfterAClick() throws Exception {
        KsAdInventory.put(6, ad("Splash app", 90));
        KsSplashAdAdapter splash = new KsSplashAdAdapter(activity, "splash", 6, events, new BiddingReporter("ks"));
        splash.loadAd("r6");
        waitFor("ready");
        activity.setContentView(splash.getAdView());
        waitFor("show");
        tap(find(splash.getAdView(), "Splash app "));
        // The close is timed from the click: at 499 ms it has not come, and at 500 ms it has.
        idle(499);
        assertEquals(Arrays.asList("ready", "show", "click"), events);
        idle(1);
        assertEquals(Arrays.asList("ready", "show", "click", "close"), events);
        assertEquals(1, records("close", "posId").size());
    }

    @Test
    public void rewardComesOnlyWhenTheVideoIsVerified() throws Exception {
        KsAdInventory.Ad failing = ad("Failing app", 500);
        // This ad's video fails with error code 7. It is stored under scene 8 and used only by the
        // last adapter in this test.
        failing.videoErrorCode = 7;
        KsAdInventory.put(7, ad("Reward app", 500));
        KsAdInventory.put(8, failing);
        KsRewardVideoAdAdapter reward = new KsRewardVideoAdAdapter(activity, "reward", 7, true, 1, events, new BiddingReporter("ks"));
        reward.loadAd("r7");
        waitFor("ready");
        // The window is closed after 100 ms, before the video is verified, so no reward is given.
        assertTrue(reward.showAd(false));
        idle(100);
        find(page(), "close").performClick();
        assertFalse(events.contains("reward"));
        // Loading again on the same adapter uses scene 7 again. This time 5000 ms lets the video
        // finish, which yields both reward and video complete.
        reward.loadAd("r8");
        idle(10);
        assertTrue(reward.showAd(false));
        idle(5000);
        assertTrue(events.containsAll(Arrays.asList("reward", "video complete")));
        assertEquals(1, records("reward", "posId").size());
        KsRewardVideoAdAdapter failed = new KsRewardVideoAdAdapter(activity, "reward", 8, true, 1, events, new BiddingReporter("ks"));
        failed.loadAd("r9");
        idle(10);
        // The failing video reports "video error", and the reward count stays at the one from the
        // earlier show.
        failed.showAd(false);
        idle(5000);
        assertTrue(events.contains("video error"));
        assertEquals(1, events.matching("reward").size());
    }

    @Test
    public void biddingOutcomeReachesKs() throws Exception {
        KsAdInventory.Ad bannerAd = ad("Banner app", 300);
        KsAdInventory.Ad interstitialAd = ad("Interstitial app", 200);
        KsAdInventory.put(1, bannerAd);
        KsAdInventory.put(4, interstitialAd);
        KsBannerAdImpl banner = banner(1);
        banner.loadAd("r1");
        KsInterstitialAdImpl interstitial = new KsInterstitialAdImpl(activity, "inter", 4, 0, events, new BiddingReporter("ks"));
        interstitial.loadAd("r4");
        waitFor("ready", 2);
        // A win of 250 reaches the ad as its winPrice.
        banner.reportWin(250);
        // A loss at 320 sets lossPrice to 320 and exposureFailedStatus to 2 on the interstitial's
        // ad.
        interstitial.notifyLoss(320, "outbid", 1);
        assertEquals(250, bannerAd.winPrice);
        assertEquals(2, interstitialAd.exposureFailedStatus);
        assertEquals(320, interstitialAd.lossPrice);
        // A later loss with the arguments 100, an empty string and 9 changes the banner ad's
        // exposureFailedStatus to 3.
        banner.reportLoss(100, "", 9);
        assertEquals(3, bannerAd.exposureFailedStatus);
    }

    @Test
    public void vipUsersGetNoAd() throws Exception {
        KsAdInventory.put(2, ad("Native app", 400));
        KsAdInventory.put(6, ad("Splash app", 90));
        KsAdInventory.put(5, ad("Video app", 150));
        // VIP is switched on for the kinds 1, 3 and 4. The native, splash and full-screen video
        // loads then each fail with -1, and each failure is recorded as one VIP exercise.
        SdkManager.getPolicyService().setVipEnabled(1, true);
        SdkManager.getPolicyService().setVipEnabled(3, true);
        SdkManager.getPolicyService().setVipEnabled(4, true);
        nativeAds(2).load("r2");
        new KsSplashAdAdapter(activity, "splash", 6, events, new BiddingReporter("ks")).loadAd("r6");
        new KsInterstitialVideoAd(activity, "video", 5, true, 0, events, new BiddingReporter("ks")).loadAd("r5");
        idle(10);
        assertEquals(Arrays.asList("failed -1", "failed -1", "failed -1"), events);
        assertEquals(3, SdkManager.getPolicyService().getVipExercises().size());
    }

    @Test
    public void adsPricedBelowTheThresholdAreRejected() throws Exception {
        // With a threshold of 100, an ecpm of 99 is rejected and exactly 100 is accepted. The
        // native load fails because its first ad is priced at 90, even though the second is priced
        // at 500.
        SdkManager.getSettings().setBiddingThreshold(100);
        KsAdInventory.put(1, ad("Cheap banner", 99));
        KsAdInventory.put(4, ad("Interstitial app", 100));
        KsAdInventory.put(2, ad("Cheap first", 90), ad("Dear second", 500));
        KsAdInventory.put(6, ad("Dear splash", 500));
        banner(1).loadAd("r1");
        new KsInterstitialAdImpl(activity, "inter", 4, 0, events, new BiddingReporter("ks")).loadAd("r4");
        nativeAds(2).load("r2");
        new KsSplashAdAdapter(activity, "splash", 6, events, new BiddingReporter("ks")).loadAd("r6");
        idle(10);
        // Events follow load order, so they read failed, ready, failed, ready. Each of the two
        // rejections writes a load_fail stat whose isBiddingSucWithThreshold field is false.
        assertEquals(Arrays.asList("failed -1", "ready", "failed -1", "ready"), events);
        assertEquals(Arrays.asList("false", "false"), records("load_fail", "isBiddingSucWithThreshold"));
    }

    @Test
    public void noFillErrorsAndMissingImagesReachTheHost() throws Exception {
        // Scene 7 is set to fail with code 40001 and "rejected", and that code reaches the host
        // unchanged.
        KsAdInventory.fail(7, 40001, "rejected");
        KsAdInventory.Ad noImage = ad("Banner app", 300);
        noImage.images.clear();
        KsAdInventory.put(1, noImage);
        nativeAds(2).load("r2");
        new KsRewardVideoAdAdapter(activity, "reward", 7, true, 1, events, new BiddingReporter("ks")).loadAd("r7");
        banner(1).loadAd("r1");
        idle(10);
        // Scene 2 holds no ads, and the banner ad has no image; both reach the host as 10004.
        assertEquals(Arrays.asList("failed 10004", "failed 40001", "failed 10004"), events);
    }

    /** Every listener of the host, writing what it is told. */
    private static class Recorder extends ArrayList<String> implements AdRequestParams, RewardAdParams, SplashAdListener,
            NativeAdConfig.Listener, AdLoadListener, AdInteraction, AdMediaCallback, ComplianceListener, NativeAdItem.ViewCallback {
        /**
         * onAdLoaded fills templates and onAdsLoaded fills items, so a test can reach the loaded
         * objects after waiting for the matching event.
         */
        final List<TemplateAdItem> templates = new ArrayList<>();
        final List<NativeAdItem> items = new ArrayList<>();
        /**
         * Set by open to the action that closes the compliance page. A test runs it to simulate
         * the user dismissing that page.
         */
        Runnable dismiss;

        List<String> matching(String prefix) {
            List<String> found = new ArrayList<>();
            for (String event : this) {
                if (event.startsWith(prefix)) {
                    found.add(event);
                }
            }
            return found;
        }

        /**
         * Several overloads write the same string, for example "show" comes from both onAdShow
         * variants, so the list does not show which interface reported an event.
         */
        @Override public void onAdShow(String templateType) { add("show"); }
        @Override public void onAdClick(long reportId) { add("click"); }
        @Override public void onAdReady() { add("ready"); }
        @Override public void onAdClose() { add("close"); }
        @Override public void onAdFailed(int code, String msg) { add("failed " + code); }
        @Override public void onAdShow() { add("show"); }
        @Override public void onAdClick() { add("click"); }
        @Override public void onVideoError(String msg) { add("video error"); }
        @Override public void onVideoClose(long position) { add("video close"); }
        @Override public void onReward(Object... data) { add("reward"); }
        @Override public void onAdsLoaded(List<NativeAdItem> list) { items.addAll(list); add("items " + list.size()); }
        @Override public void onAdLoaded(List<TemplateAdItem> list) { templates.addAll(list); add("loaded " + list.size()); }
        @Override public void onRenderSuccess(TemplateAdItem item) { add("rendered"); }
        @Override public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { add("render failed"); }
        @Override public void onAdShow(TemplateAdItem item) { add("show item"); }
        @Override public void onAdClick(TemplateAdItem item) { add("click item"); }
        @Override public void onAdClose(TemplateAdItem item) { add("close item"); }
        @Override public void onClick(int area) { add("area " + area); }
        @Override public void onExposure() { add("exposure"); }
        @Override public void onError(int code, String msg) { add("error " + code); }
        @Override public void onVideoStart() { add("video start"); }
        @Override public void onVideoComplete() { add("video complete"); }
        /**
         * This overload appends the code, while onVideoError(String) writes just "video error". An
         * exact contains check therefore matches only the String overload, and matching("video
         * error") matches both.
         */
        @Override public void onVideoError(int code, String msg) { add("video error " + code); }
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { dismiss = onDismiss; add("open " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { add("release"); }
        @Override public void onClick(View view) { add("compliance tap"); }
        @Override public void onDismiss() { add("dismissed"); }
    }
}
