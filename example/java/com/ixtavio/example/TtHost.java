/*
 * Drives each TT adapter against the TTAdSdk classes it compiles against, for one successful and
 * one failing code each. run writes the PNG constant to a cache file, fills TTAdInventory with one
 * ad per entry of the tt.* properties and registers tt.error as a failing code. It then loads,
 * shows, taps and closes native, banner, express banner, splash, interstitial, interstitial video
 * and reward ads in that order, and prints the bidding records at the end. A single Host receives
 * every adapter's callbacks. waitFor counts only events newer than the last wait, so each step
 * needs a fresh callback.
 */
package com.ixtavio.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.ixtavio.mobad.bridge.BannerAdHolder;
import com.ixtavio.mobad.bridge.TTBannerAd;
import com.ixtavio.mobad.bridge.TTBannerAd2;
import com.ixtavio.mobad.bridge.TTInterstitialAd;
import com.ixtavio.mobad.bridge.TTSplashAd;
import com.ixtavio.mobad.bridge.TikTokFeedAd;
import com.ixtavio.mobad.bridge.TikTokInterstitialVideoAd;
import com.ixtavio.mobad.bridge.TtRewardVideoAdData;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static com.ixtavio.example.HostApp.find;
import static com.ixtavio.example.HostApp.print;
import static com.ixtavio.example.HostApp.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the TT (CSJ) adapters: it fills the stand-in CSJ SDK with ads, starts the SDK
 * while a load waits for it, builds each adapter as the mediation layer would, loads it from a
 * filled code id and from one that answers an error, and shows, taps and closes what loaded.
 */
class TtHost {

    /**
     * Base64 image data that run writes to the cache file every stocked ad points to.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * codes[0] to codes[5] feed native, big banner, express, splash, both interstitials and
     * reward, so tt.codes needs at least six entries. titles, prices and modes need at least as
     * many entries as codes, since the loop indexes them by the same i.
     */
    static void run(Properties in) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the shared stat records so the closing print shows only this run's reports.
        SdkManager.getStatReporter().getRecords().clear();
        File image = new File(activity.getCacheDir(), "tt-ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        String[] codes = in.getProperty("tt.codes").split(",");
        String[] titles = in.getProperty("tt.titles").split(",");
        String[] prices = in.getProperty("tt.prices").split(",");
        String[] modes = in.getProperty("tt.modes").split(",");
        List<TTAdInventory.Ad> ads = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            TTAdInventory.Ad ad = new TTAdInventory.Ad();
            ad.title = titles[i];
            // Integer.parseInt throws NumberFormatException when a price or mode is not an
            // integer.
            ad.price = Integer.parseInt(prices[i]);
            ad.imageMode = Integer.parseInt(modes[i]);
            // Each ad's image URL is the file URI of the same cached image.
            ad.imageUrls.add(image.toURI().toString());
            ad.videoDuration = 2;
            ad.appName = "Example App";
            ad.appVersion = "1.0";
            ad.developerName = "Example Dev";
            ad.privacyUrl = "privacy-page";
            TTAdInventory.put(codes[i], ad);
            // Keeps the same Ad objects, so winPrice and lossPrice set later through the adapters
            // can be read back from this list.
            ads.add(ad);
        }
        String error = in.getProperty("tt.error");
        // After this, loads for the tt.error code get error 40006 with that message.
        TTAdInventory.fail(error, 40006, "invalid code id");
        Host host = new Host();
        // One loader serves every adapter below.
        TikTokAdLoader loader = new TikTokAdLoader(activity);

        print("TT native ads, loaded before the CSJ SDK's init, which comes 200 ms later:");
        // The load starts before TTAdSdk.init, and the sleep puts init after it, so the adapter
        // must hold the request until the SDK is ready.
        new TikTokFeedAd(activity, "tt-native", codes[0], loader, 180, 320, "", new NativeAdConfig(host), new PrivacyInfo(host),
                new BiddingReporter("tt")).load("native-1");
        SystemClock.sleep(200);
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId(in.getProperty("tt.appId")).build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                print("  CSJ SDK init success");
            }

            @Override
            public void fail(int code, String msg) {
                print("  CSJ SDK init failed " + code);
            }
        });
        // Waits through the SDK init as well, since onAdsLoaded only comes after the load
        // completes.
        waitFor(host, "onAdsLoaded");
        // Host.items collects the items of every native load; index 0 is from this first load.
        NativeAdItem item = host.items.get(0);
        print("  item: title=" + item.getTitle() + " style=" + item.getAdStyle() + " video ms=" + item.getVideoDuration()
                + " price=" + item.getPrice() + " app=" + item.getAppDetailInfo().getAppName());
        item.setAdInteraction(host);
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        TextView privacy = new TextView(activity);
        TextView permissions = new TextView(activity);
        FrameLayout media = new FrameLayout(activity);
        container.addView(title);
        container.addView(privacy);
        container.addView(permissions);
        container.addView(media);
        // The title and media views go in as new mutable single-item lists.
        item.bindAdToView(activity, container, null, new ArrayList<>(Collections.<View>singletonList(title)),
                new ArrayList<>(Collections.<View>singletonList(media)));
        item.bindMediaView(activity, media, host);
        item.bindComplianceView(activity, Collections.<View>singletonList(privacy), null, Collections.<View>singletonList(permissions), null);
        activity.setContentView(container);
        // Exposure is waited for only after setContentView attaches the container.
        waitFor(host, "onExposure");
        media.performClick();
        title.performClick();
        // Advances the looper clock 2 s before the privacy view is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Whatever compliance callback this produces is printed by Host.
        privacy.performClick();
        new TikTokFeedAd(activity, "tt-native", error, loader, 180, 320, "", new NativeAdConfig(host), new PrivacyInfo(host),
                new BiddingReporter("tt")).load("native-2");
        waitFor(host, "onAdFailed");

        print("TT big banner (feed ad in the template):");
        TTBannerAd big = new TTBannerAd(activity, "tt-banner", codes[1], loader, new ImageLoader(activity), null,
                new PrivacyInfo(host), host, new BiddingReporter("tt"));
        // The start time comes from SystemClock.elapsedRealtime, which Robolectric's clock
        // controls.
        big.loadAd("banner-1", SystemClock.elapsedRealtime());
        waitFor(host, "onLoadSuccess");
        activity.setContentView(big.getView());
        waitFor(host, "onShow");
        // find and tap from HostApp locate the view showing the ad's title inside the banner and
        // tap it.
        tap(find(big.getView(), titles[1]));
        waitFor(host, "onClick");
        // Finds the banner's privacy entry by its label text and clicks it.
        find(big.getView(), "隐私").performClick();
        big.sendBiddingWin(0);
        // ecpm comes from the adapter, and winPrice from the Ad object the SDK side updated on
        // sendBiddingWin.
        print("  ecpm=" + big.getEcpm() + " win notice to CSJ=" + ads.get(1).winPrice);
        find(big.getView(), "close").performClick();
        big.destroy();
        // The failing banner gets null privacy info and fails on the error code.
        new TTBannerAd(activity, "tt-banner", error, loader, new ImageLoader(activity), null, null, host,
                new BiddingReporter("tt")).loadAd("banner-2", SystemClock.elapsedRealtime());
        waitFor(host, "onLoadFailed");

        print("TT express banner:");
        // Width 360 with a 360x60 size, loaded from codes[2].
        TTBannerAd2 express = new TTBannerAd2(activity, "tt-express", 360, new AdSizeInfo(360, 60), codes[2], loader, true,
                host, new BiddingReporter("tt"));
        express.loadAd("express-1", 0);
        waitFor(host, "onLoadSuccess");
        activity.setContentView(express.getView());
        waitFor(host, "onShow");
        tap(find(express.getView(), titles[2]));
        waitFor(host, "onClick");
        find(express.getView(), "close").performClick();
        waitFor(host, "onClose");
        // Sends a bidding result of 500; the loss price the SDK side recorded is then read from
        // ads.get(2).
        express.sendBiddingResult(500, "", 0);
        print("  ecpm=" + express.getEcpm() + " loss notice to CSJ=" + ads.get(2).lossPrice);
        express.destroy();
        // The failing express banner gets a null size and false for the flag that was true above.
        new TTBannerAd2(activity, "tt-express", 360, null, error, loader, false, host, new BiddingReporter("tt"))
                .loadAd("express-2", 0);
        waitFor(host, "onLoadFailed");

        print("TT splash:");
        SplashAdParams params = new SplashAdParams();
        // Both splash loads use this 3000 ms timeout.
        params.timeout = 3000;
        TTSplashAd splash = new TTSplashAd(activity, "tt-splash", codes[3], false, params, loader, host, new BiddingReporter("tt"));
        splash.loadAd("splash-1");
        waitFor(host, "onAdReady");
        ViewGroup splashView = (ViewGroup) splash.getAdView();
        // Reads the second child's background, so the printed line depends on the splash view
        // having at least two children.
        print("  splash view children=" + splashView.getChildCount() + " logo drawn=" + (null != splashView.getChildAt(1).getBackground()));
        activity.setContentView(splashView);
        waitFor(host, "onAdShow");
        tap(find(splashView, titles[3]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        splash.destroy();
        // Swaps in an empty layout so the destroyed splash view is detached before the failing
        // load.
        activity.setContentView(new FrameLayout(activity));
        new TTSplashAd(activity, "tt-splash", error, false, params, loader, host, new BiddingReporter("tt")).loadAd("splash-2");
        waitFor(host, "onAdFailed");

        print("TT interstitials (full-screen video):");
        TTInterstitialAd interstitial = new TTInterstitialAd(activity, "tt-interstitial", codes[4], 0, loader, host,
                new BiddingReporter("tt"));
        interstitial.loadAd("interstitial-1");
        waitFor(host, "onAdReady");
        print("  showAd=" + interstitial.showAd(activity));
        waitFor(host, "onAdShow");
        // The full-screen ad's views are searched from the window's decor view, not from the
        // current content.
        View decor = activity.getWindow().getDecorView();
        tap(find(decor, titles[4]));
        find(decor, "close").performClick();
        waitFor(host, "onAdClose");
        // The video interstitial reuses codes[4], so both interstitial types load the same stocked
        // ad.
        TikTokInterstitialVideoAd video = new TikTokInterstitialVideoAd(activity, "tt-interstitial", codes[4], true, 0, loader,
                host, new BiddingReporter("tt"));
        video.loadAd("interstitial-2");
        waitFor(host, "onAdReady");
        print("  showAd=" + video.showAd(activity));
        waitFor(host, "onAdShow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        new TikTokInterstitialVideoAd(activity, "tt-interstitial", error, true, 0, loader, host, new BiddingReporter("tt"))
                .loadAd("interstitial-3");
        waitFor(host, "onAdFailed");

        print("TT reward video, shown from the application context through the transit activity:");
        Application app = RuntimeEnvironment.getApplication();
        // Built with the application context, so showing it starts an activity instead of drawing
        // into one.
        TtRewardVideoAdData reward = new TtRewardVideoAdData(app, "tt-reward", codes[5], true, 0, loader, host,
                new BiddingReporter("tt"));
        reward.loadAd("reward-1");
        waitFor(host, "onAdReady");
        print("  showAd=" + reward.showAd(false));
        // Robolectric only records the started intent, so the next line builds TransActivity from
        // it to run the show.
        Intent intent = shadowOf(app).getNextStartedActivity();
        print("  started " + intent.getComponent().getShortClassName());
        Robolectric.buildActivity(TransActivity.class, intent).setup();
        waitFor(host, "onAdShow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        new TtRewardVideoAdData(app, "tt-reward", error, true, 0, loader, host, new BiddingReporter("tt")).loadAd("reward-2");
        waitFor(host, "onAdFailed");

        print("reports (BiddingReporter records):");
        for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
            print("  recorded " + record);
        }
        // Empties the inventory so later runs in the same process do not see these ads.
        TTAdInventory.clear();
    }

    /** Runs the main looper until the host is told event, waiting for image downloads and the SDK's init. */
    private static void waitFor(Host host, String event) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms real sleep, ending as soon as the event is told.
        for (int i = 0; i < 500 && !host.told(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Marks all events as seen even on timeout, so the next wait only checks events newer than
        // this one.
        host.seen = host.events.size();
    }

    /** The host's listeners: each callback is printed. */
    private static class Host implements BannerAdHolder.Listener, SplashAdListener, InterstitialAdListener, RewardAdParams,
            NativeAdConfig.Listener, AdInteraction, AdMediaCallback, ComplianceListener {
        /**
         * Every callback in arrival order, such as "onLoadSuccess banner-1".
         */
        final List<String> events = new ArrayList<>();
        final List<NativeAdItem> items = new ArrayList<>();
        /**
         * Index of the first event the next waitFor may match.
         */
        int seen;

        /**
         * Matches by prefix, so "onClick" finds both "onClick banner-1" and "onClick area 2".
         */
        boolean told(String event) {
            for (String told : events.subList(seen, events.size())) {
                if (told.startsWith(event)) {
                    return true;
                }
            }
            return false;
        }

        private void on(String event) {
            events.add(event);
            print("  callback " + event);
        }

        @Override public boolean isDestroyed() { return false; }
        /**
         * Prints the raw code, then the mapped code after the arrow.
         */
        @Override public void onLoadFailed(String pos, String req, int code, int mapped, long cost, String msg) { on("onLoadFailed " + req + " " + code + "->" + mapped + " " + msg); }
        @Override public void onLoadSuccess(String pos, String req, long cost) { on("onLoadSuccess " + req); }
        @Override public void onShow(String pos, String req) { on("onShow " + req); }
        @Override public void onClick(String pos, String req, String type) { on("onClick " + req); }
        @Override public void onClose(String pos, String req) { on("onClose " + req); }
        @Override public void onAdReady() { on("onAdReady"); }
        @Override public void onAdFailed(int code, String msg) { on("onAdFailed " + code + " " + msg); }
        /**
         * Both onAdShow overloads record the same name, so one wait serves either adapter type.
         */
        @Override public void onAdShow(String extra) { on("onAdShow"); }
        @Override public void onAdShow() { on("onAdShow"); }
        @Override public void onAdClick() { on("onAdClick"); }
        @Override public void onAdClose() { on("onAdClose"); }
        @Override public void onVideoClose(long position) { on("onVideoClose"); }
        @Override public void onVideoComplete() { on("onVideoComplete"); }
        @Override public void onVideoError(String msg) { on("onVideoError " + msg); }
        @Override public void onReward(Object... extras) { on("onReward"); }
        /**
         * Items add up across loads; run only reads the first.
         */
        @Override public void onAdsLoaded(List<NativeAdItem> list) { items.addAll(list); on("onAdsLoaded " + list.size()); }
        @Override public void onClick(int area) { on("onClick area " + area); }
        @Override public void onExposure() { on("onExposure"); }
        @Override public void onError(int code, String msg) { on("onError " + code); }
        @Override public void onVideoStart() { on("onVideoStart"); }
        @Override public void onVideoError(int code, String msg) { on("onVideoError " + code); }
        /**
         * Prints the page type and privacy URL; onDismiss is never run.
         */
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { on("open compliance page " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { on("compliance release"); }
    }
}
