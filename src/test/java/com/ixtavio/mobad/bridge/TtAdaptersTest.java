/*
 * Drives the TT adapters (banner, express banner, splash, interstitial, interstitial video, feed
 * and reward video) through TTAdSdk and a TTAdInventory of ads put under code ids. One Recorder
 * collects every host callback as a string. Each test stocks the inventory, builds an adapter with
 * a BiddingReporter("tt"), calls its load and waits on the main looper for the expected strings.
 * Views are found by their text and tapped, and the looper clock is moved forward to play out
 * close delays and video lengths. tearDown clears the inventory and calls resetSdk.
 */
package com.ixtavio.mobad.bridge;

import static com.ixtavio.mobad.AdapterTests.find;
import static com.ixtavio.mobad.AdapterTests.idleUntil;
import static com.ixtavio.mobad.AdapterTests.record;
import static com.ixtavio.mobad.AdapterTests.resetSdk;
import static com.ixtavio.mobad.AdapterTests.tap;
import static com.ixtavio.mobad.AdapterTests.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdInventory;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.reward.RewardAdParams;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The TT adapters driven as their caller would, against the com.bytedance stand-in and BiddingReporter. */
@RunWith(RobolectricTestRunner.class)
public class TtAdaptersTest {

    /**
     * One Recorder serves as every listener an adapter asks for, so all events from every adapter
     * land in one ordered list.
     */
    private final Recorder events = new Recorder();
    private Activity activity;
    private TikTokAdLoader loader;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new TikTokAdLoader(activity);
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId("app").build(), null);
        // Writes an image file, and every stocked ad points at it, so image loading has a real
        // file to read.
        imageUrl = writeImage(activity, "tt.png");
    }

    @After
    public void tearDown() {
        TTAdInventory.clear();
        resetSdk();
    }

    /**
     * Each ad gets one image, the written file, and the given title and price.
     */
    private TTAdInventory.Ad ad(String title, int price) {
        TTAdInventory.Ad ad = new TTAdInventory.Ad();
        ad.title = title;
        ad.price = price;
        ad.imageUrls.add(imageUrl);
        return ad;
    }

    /**
     * Runs the looper until the event appears, then asserts, so a wait that runs out fails with
     * the full event list in its message.
     */
    private void waitFor(String event) throws InterruptedException {
        idleUntil(() -> events.contains(event));
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private TTSplashAd splash(String codeId, SplashAdParams params) {
        return new TTSplashAd(activity, "pos", codeId, false, params, loader, events, new BiddingReporter("tt"));
    }

    /**
     * A timeout of 3000; a splash given null params instead fails with -1.
     */
    private static SplashAdParams params() {
        SplashAdParams params = new SplashAdParams();
        params.timeout = 3000;
        return params;
    }

    private TikTokFeedAd feed(String codeId) {
        return new TikTokFeedAd(activity, "pos", codeId, loader, 180, 320, "", new NativeAdConfig(events),
                new PrivacyInfo(events), new BiddingReporter("tt"));
    }

    private TTInterstitialAd interstitial(String codeId) {
        return new TTInterstitialAd(activity, "pos", codeId, 0, loader, events, new BiddingReporter("tt"));
    }

    @Test
    public void bigBannerDrawsTheFeedAdInItsTemplateReportsTapsAndBids() throws Exception {
        TTAdInventory.Ad ad = ad("big banner", 300);
        ad.appName = "App";
        ad.appVersion = "1.0";
        ad.developerName = "Dev";
        ad.privacyUrl = "privacy";
        TTAdInventory.put("big", ad);
        TTBannerAd banner = new TTBannerAd(activity, "pos", "big", loader, new ImageLoader(activity), null,
                new PrivacyInfo(events), events, new BiddingReporter("tt"));
        banner.loadAd("req", SystemClock.elapsedRealtime());
        waitFor("loaded pos req");
        // The loaded ad is drawn as the single child of the banner view and carries the ad's price
        // of 300.
        assertEquals(1, ((ViewGroup) banner.getView()).getChildCount());
        assertEquals(300, banner.getEcpm());
        activity.setContentView(banner.getView());
        // The view is attached first, and only then is show awaited.
        waitFor("show pos req");
        tap(find(banner.getView(), "big banner"));
        waitFor("click pos req");
        // The privacy and permission labels open the compliance page with types 0 and 1, each with
        // the ad's privacy URL.
        find(banner.getView(), "隐私").performClick();
        find(banner.getView(), "权限").performClick();
        assertEquals(Arrays.asList("open 0 privacy", "open 1 privacy"), events.matching("open"));
        find(banner.getView(), "close").performClick();
        assertTrue(events.contains("close pos req"));
        // A win at 280 still leaves winPrice at the ad's own 300, while a loss at 500 is passed
        // through as lossPrice.
        banner.sendBiddingWin(280);
        banner.sendBiddingResult(500, "", 0);
        assertEquals(300.0, ad.winPrice, 0);
        assertEquals(500.0, ad.lossPrice, 0);

        // Stocking an ad with imageMode 5 under the same id makes the next load fail with code
        // 10004, both raw and mapped.
        TTAdInventory.Ad video = ad("video", 300);
        video.imageMode = 5;
        TTAdInventory.put("big", video);
        banner.loadAd("req2", SystemClock.elapsedRealtime());
        waitFor("failed req2 10004 10004");
    }

    @Test
    public void expressBannerReloadsIntoItsViewAndADislikeCloses() throws Exception {
        TTAdInventory.Ad first = ad("first", 40);
        TTAdInventory.put("express", first);
        // Width 360, and a requested size of 360 by 60.
        TTBannerAd2 banner = new TTBannerAd2(activity, "pos", 360, new AdSizeInfo(360, 60), "express", loader, true,
                events, new BiddingReporter("tt"));
        banner.loadAd("tok", 0);
        waitFor("loaded pos tok");
        activity.setContentView(banner.getView());
        waitFor("show pos tok");
        TTAdInventory.put("express", ad("second", 70));
        // The second load replaces the first drawing: there is still one child, now showing
        // second, priced at 70.
        banner.loadAd("tok2", 0);
        waitFor("loaded pos tok2");
        assertEquals(1, ((ViewGroup) banner.getView()).getChildCount());
        assertNotNull(find(banner.getView(), "second"));
        assertEquals(70, banner.getEcpm());
        tap(find(banner.getView(), "second"));
        waitFor("click pos tok2");
        // The close button ends the express banner with a close event for the current request.
        find(banner.getView(), "close").performClick();
        waitFor("close pos tok2");

        // An empty slot makes the load fail with raw code 20001, which maps to 10004.
        TTAdInventory.put("express");
        banner.loadAd("tok3", 0);
        waitFor("failed tok3 20001 10004");
    }

    @Test
    public void splashShowsWithItsLogoAndClosesHalfASecondAfterAClick() throws Exception {
        TTAdInventory.put("splash", ad("splash", 90));
        TTSplashAd splash = splash("splash", params());
        splash.loadAd("rid");
        waitFor("ready");
        ViewGroup container = (ViewGroup) splash.getAdView();
        // The container holds the ad and a second child with a background, the logo.
        assertEquals(2, container.getChildCount());
        assertNotNull(container.getChildAt(1).getBackground());
        activity.setContentView(container);
        waitFor("show");
        tap(find(container, "splash"));
        waitFor("click");
        // After a click, the close has not happened at 400 ms but has at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(events.contains("close"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.contains("close"));
        // The first click on the ad is recorded with first = true.
        assertEquals("true", record("click").fields.get("first"));

        splash("splash", null).loadAd("rid2");
        waitFor("failed -1");

        // The one-slot array lets the anonymous Recorder reach the splash built after it. Its
        // onAdReady reads the eCPM, which shows the price of 90 is set before ready is sent.
        TTSplashAd[] priced = new TTSplashAd[1];
        Recorder told = new Recorder() {
            @Override public void onAdReady() { add("ready " + priced[0].getEcpm()); }
        };
        priced[0] = new TTSplashAd(activity, "pos", "splash", false, params(), loader, told, new BiddingReporter("tt"));
        priced[0].loadAd("rid3");
        idleUntil(() -> !told.isEmpty());
        assertEquals(Arrays.asList("ready 90"), told);
    }

    @Test
    public void interstitialsShowTheirVideoReportClicksAndForwardItsEnd() throws Exception {
        TTAdInventory.Ad ad = ad("full", 150);
        // A duration of 2 lets the video variant finish after two seconds of looper time.
        ad.videoDuration = 2;
        TTAdInventory.put("full", ad);
        TTInterstitialAd tt = interstitial("full");
        tt.loadAd("t1");
        waitFor("ready");
        assertTrue(tt.showAd(activity));
        waitFor("show");
        View root = activity.getWindow().getDecorView();
        tap(find(root, "full"));
        // Two taps give two click stat records, the first with first = true and the second with
        // false.
        tap(find(root, "full"));
        waitFor("click");
        assertEquals("true", events.stats("click").get(0).fields.get("first"));
        assertEquals("false", events.stats("click").get(1).fields.get("first"));
        find(root, "close").performClick();
        waitFor("close");
        // notifyLoss passes 400 on to the ad's lossPrice.
        tt.notifyLoss(400, "", 1);
        assertEquals(400.0, ad.lossPrice, 0);

        // Cleared so the video ad's events are checked on their own; the same inventory ad serves
        // both adapters.
        events.clear();
        TikTokInterstitialVideoAd video = new TikTokInterstitialVideoAd(activity, "pos", "full", true, 0, loader, events,
                new BiddingReporter("tt"));
        video.loadAd("t2");
        waitFor("ready");
        assertTrue(video.showAd(activity));
        waitFor("show");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.contains("video complete"));
        // notifyWin(0) still sets winPrice to the ad's own 150.
        video.notifyWin(0);
        assertEquals(150.0, ad.winPrice, 0);
    }

    @Test
    public void feedAdGivesUpToThreeItemsThatBindClickExposeAndPlay() throws Exception {
        TTAdInventory.Ad video = ad("video", 150);
        video.imageMode = 5;
        video.videoDuration = 15.4;
        video.appName = "App";
        video.privacyUrl = "privacy";
        // Four ads are stocked, but only three items come back.
        TTAdInventory.put("feed", video, ad("b", 1), ad("c", 1), ad("d", 1));
        feed("feed").load("trace");
        waitFor("items 3");
        NativeAdItem item = events.items.get(0);
        // The first item reports style 13 for imageMode 5, the 15.4 duration as 15400 ms, a price
        // of 150 and the written image URL.
        assertEquals(13, item.getAdStyle());
        assertEquals(15400, item.getVideoDuration());
        assertEquals(150, item.getPrice());
        assertEquals(imageUrl, item.getImageList().get(0).getUrl());

        item.setAdInteraction(events);
        FrameLayout container = new FrameLayout(activity);
        View other = new View(activity);
        View creative = new View(activity);
        View privacy = new View(activity);
        View permission = new View(activity);
        FrameLayout media = new FrameLayout(activity);
        for (View view : Arrays.asList(other, creative, privacy, permission, media)) {
            container.addView(view);
        }
        // other is passed in the click-view list and creative in the creative-view list.
        item.bindAdToView(activity, container, null, new ArrayList<>(Collections.singletonList(other)),
                new ArrayList<>(Collections.singletonList(creative)));
        item.bindMediaView(activity, media, events);
        item.bindComplianceView(activity, Collections.singletonList(privacy), null, Collections.singletonList(permission), null);
        activity.setContentView(container);
        waitFor("exposure");
        waitFor("video start");
        // Four clicks alternate between creative and other. The listener gets one area event for
        // each area, 1 and 2, yet all four clicks are recorded as stats.
        creative.performClick();
        other.performClick();
        creative.performClick();
        other.performClick();
        waitFor("area 1");
        assertTrue(events.contains("area 2"));
        assertEquals(2, events.matching("area").size());
        // Exposure is reported once, no matter how many clicks follow.
        assertEquals(1, events.matching("exposure").size());
        assertEquals(4, events.stats("click").size());
        // Advancing 15400 ms, the full video length, plays the video to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15400));
        assertTrue(events.contains("video complete"));
        privacy.performClick();
        assertTrue(events.contains("open 0 privacy"));
    }

    @Test
    public void rewardVideoPlaysInTheTransitActivityAndRewardsOnlyAVerifiedView() throws Exception {
        // Uses the application context rather than the activity, so showing the ad has to start an
        // activity of its own.
        Application app = RuntimeEnvironment.getApplication();
        TTAdInventory.Ad ad = ad("reward", 100);
        TTAdInventory.put("reward", ad);
        TtRewardVideoAdData reward = new TtRewardVideoAdData(app, "pos", "reward", true, 0, loader, events,
                new BiddingReporter("tt"));
        reward.loadAd("tag");
        waitFor("ready");
        assertTrue(reward.showAd(false));
        // The started intent targets TransActivity, and building that activity from the intent is
        // what shows the video.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TransActivity.class.getName(), intent.getComponent().getClassName());
        Activity transit = Robolectric.buildActivity(TransActivity.class, intent).setup().get();
        waitFor("show");
        assertTrue(reward.isReady());
        waitFor("reward");
        find(transit.getWindow().getDecorView(), "close").performClick();
        waitFor("close");
        record("reward");

        events.clear();
        // With rewardValid false the video still completes, but no reward is reported.
        ad.rewardValid = false;
        TtRewardVideoAdData unverified = new TtRewardVideoAdData(activity, "pos", "reward", true, 0, loader, events,
                new BiddingReporter("tt"));
        unverified.loadAd("tag2");
        waitFor("ready");
        unverified.showAd(false);
        waitFor("video complete");
        assertFalse(events.contains("reward"));
        unverified.destroy();
    }

    @Test
    public void loadsWaitUpTo600MsForTheSdkInitThenFailNotInitialised() throws Exception {
        TTAdInventory.clear();
        TTAdInventory.put("feed", ad("late", 10));
        // The load starts after the inventory is cleared and restocked. TTAdSdk.init on another
        // thread 200 ms later still lets it deliver its one item.
        feed("feed").load("t1");
        new Thread(() -> {
            SystemClock.sleep(200);
            TTAdSdk.init(activity, new TTAdConfig.Builder().appId("app").build(), null);
        }).start();
        waitFor("items 1");

        TTAdInventory.clear();
        // This time no init follows, so both the feed and the splash fail with -1, and the
        // load_fail stat carries -20001.
        feed("feed").load("t2");
        splash("splash", params()).loadAd("r");
        // Polls for up to 200 rounds, idling the main looper and then sleeping 10 ms of real time
        // in each round, until both failures are recorded.
        for (int i = 0; i < 200 && events.matching("failed -1").size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, events.matching("failed -1").size());
        assertEquals("-20001", record("load_fail").fields.get("code"));
    }

    @Test
    public void vipUsersGetNoSplashInterstitialOrFeedAd() throws Exception {
        TTAdInventory.put("v", ad("vip", 100));
        // VIP is switched on for types 1 to 4. Splash, interstitial and feed each fail with -1,
        // and each records one VIP exercise.
        for (int type = 1; type <= 4; type++) {
            SdkManager.getPolicyService().setVipEnabled(type, true);
        }
        splash("v", params()).loadAd("r");
        interstitial("v").loadAd("t");
        feed("v").load("t");
        for (int i = 0; i < 200 && events.matching("failed -1").size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, events.matching("failed -1").size());
        assertEquals(3, SdkManager.getPolicyService().getVipExercises().size());
    }

    @Test
    public void adsPricedUnderTheFloorFailWhileAFeedLoadPricedAtItsFirstItemPasses() throws Exception {
        // With a floor of 100, the ads priced at 80 fail. The dear feed, whose items are priced
        // 100 and 10, loads both of its items.
        SdkManager.getSettings().setBiddingThreshold(100);
        TTAdInventory.put("cheap", ad("cheap", 80));
        TTAdInventory.put("dear", ad("dear", 100), ad("cheap", 10));
        splash("cheap", params()).loadAd("r");
        interstitial("cheap").loadAd("t");
        feed("cheap").load("t");
        for (int i = 0; i < 200 && events.matching("failed -1").size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, events.matching("failed -1").size());
        // The failure record notes isBiddingSucWithThreshold = false.
        assertEquals("false", record("load_fail").fields.get("isBiddingSucWithThreshold"));
        feed("dear").load("t2");
        waitFor("items 2");
    }

    /** Every listener of the host, writing what it is told. */
    private static class Recorder extends ArrayList<String> implements BannerAdHolder.Listener, SplashAdListener,
            InterstitialAdListener, RewardAdParams, NativeAdConfig.Listener, AdInteraction, AdMediaCallback, ComplianceListener {
        /**
         * Items from onAdsLoaded, kept so the test can bind them.
         */
        final List<NativeAdItem> items = new ArrayList<>();

        /**
         * Returns the events that start with prefix, in arrival order.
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

        /**
         * Returns the stat records with exactly this event name, read from the SDK's stat reporter
         * rather than from this list.
         */
        List<StatRecorder.Record> stats(String event) {
            List<StatRecorder.Record> found = new ArrayList<>();
            for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
                if (event.equals(record.event)) {
                    found.add(record);
                }
            }
            return found;
        }

        @Override public boolean isDestroyed() { return false; }
        /**
         * Records the request and both codes, raw then mapped, as the banner tests expect in
         * "failed req code mapped".
         */
        @Override public void onLoadFailed(String pos, String req, int code, int mapped, long cost, String msg) { add("failed " + req + " " + code + " " + mapped); }
        @Override public void onLoadSuccess(String pos, String req, long cost) { add("loaded " + pos + " " + req); }
        @Override public void onShow(String pos, String req) { add("show " + pos + " " + req); }
        @Override public void onClick(String pos, String req, String type) { add("click " + pos + " " + req); }
        @Override public void onClose(String pos, String req) { add("close " + pos + " " + req); }
        @Override public void onAdReady() { add("ready"); }
        @Override public void onAdFailed(int code, String msg) { add("failed " + code); }
        @Override public void onAdShow(String extra) { add("show"); }
        @Override public void onAdShow() { add("show"); }
        @Override public void onAdClick() { add("click"); }
        @Override public void onAdClose() { add("close"); }
        @Override public void onVideoClose(long position) { add("video close"); }
        @Override public void onVideoComplete() { add("video complete"); }
        @Override public void onVideoError(String msg) { add("play error"); }
        @Override public void onReward(Object... extras) { add("reward"); }
        /**
         * Keeps the items and records how many arrived.
         */
        @Override public void onAdsLoaded(List<NativeAdItem> list) { items.addAll(list); add("items " + list.size()); }
        @Override public void onClick(int area) { add("area " + area); }
        @Override public void onExposure() { add("exposure"); }
        @Override public void onError(int code, String msg) { add("error " + code); }
        @Override public void onVideoStart() { add("video start"); }
        @Override public void onVideoError(int code, String msg) { add("video error " + code); }
        /**
         * Records the type and the privacy URL; onDismiss is never run.
         */
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { add("open " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { add("release"); }
    }
}
