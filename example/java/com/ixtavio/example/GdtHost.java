/*
 * Runs each GDT adapter against AdInventory and prints every callback. run writes an image into
 * the cache dir and puts one ad per position into the inventory. For the banner, express, native
 * and interstitial adapters it loads, waits, shows, taps and closes. It then loads each adapter
 * again from the no-fill position and waits for onAdFailed. All callbacks land in one Host, whose
 * events list and seen index let waitFor look only at callbacks after the previous wait. At the
 * end it prints the stat records and clears the inventory.
 */
package com.ixtavio.example;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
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
import com.ixtavio.mobad.banner.GdtBannerAd;
import com.ixtavio.mobad.banner.GdtInterstitialAd;
import com.ixtavio.mobad.banner.GdtNativeAd;
import com.ixtavio.mobad.banner.GdtNativeTemplateAd;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;

import org.robolectric.Robolectric;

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
 * The host's part for the GDT adapters: it fills the stand-in GDT SDK with ads, builds each adapter
 * as the mediation layer would, loads it from a filled position and from one with no fill, and
 * shows, taps and closes what loaded.
 */
class GdtHost {

    /**
     * Base64 image bytes, decoded and written to gdt-ad.png, whose file URI becomes every ad's
     * imgUrl.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    static void run(Properties in) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The threshold is set to 0 and the records cleared before any adapter runs, so the final
        // listing holds only this run's reports.
        SdkManager.getSettings().setBiddingThreshold(0);
        SdkManager.getStatReporter().getRecords().clear();
        File image = new File(activity.getCacheDir(), "gdt-ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // Each comma list needs at least four entries in position order: banner, express, native,
        // interstitial.
        String[] titles = in.getProperty("gdt.titles").split(",");
        String[] prices = in.getProperty("gdt.prices").split(",");
        String[] patterns = in.getProperty("gdt.patterns").split(",");
        String[] positions = {in.getProperty("gdt.banner"), in.getProperty("gdt.express"), in.getProperty("gdt.native"),
                in.getProperty("gdt.interstitial")};
        List<AdInventory.Ad> ads = new ArrayList<>();
        for (int i = 0; i < positions.length; i++) {
            AdInventory.Ad ad = new AdInventory.Ad();
            ad.title = titles[i];
            ad.ecpm = Integer.parseInt(prices[i]);
            ad.patternType = Integer.parseInt(patterns[i]);
            // A file URI, so the image loads from the local cache file.
            ad.imgUrl = image.toURI().toString();
            ad.videoDuration = 2000;
            ad.appName = "Example App";
            ad.versionName = "1.0";
            ad.authorName = "Example Dev";
            ad.privacyUrl = "privacy-page";
            // Ads are keyed by position; the ads list keeps the same objects, so winPrice and
            // bidEcpm can be read from them later.
            AdInventory.put(positions[i], ad);
            ads.add(ad);
        }
        String noFill = in.getProperty("gdt.noFill");
        Host host = new Host();
        // Given as "WxH": "320x50" gives width 320 and height 50.
        String[] size = in.getProperty("gdt.bannerSize").split("x");

        print("GDT banner (native style):");
        GdtBannerAd banner = new GdtBannerAd(activity, positions[0], in.getProperty("appId"), false,
                new AdSizeInfo(Integer.parseInt(size[0]), Integer.parseInt(size[1])), new PrivacyInfo(host), host,
                new ImageLoader(activity), null, new BiddingReporter("gdt"));
        banner.loadAd("banner-1");
        waitFor(host, "onAdReady");
        // The view is attached only after onAdReady, and onAdShow is awaited after attaching it.
        activity.setContentView(banner.getView());
        waitFor(host, "onAdShow");
        tap(find(banner.getView(), titles[0]));
        // The view found by the privacy label text is clicked to reach the compliance page.
        find(banner.getView(), "隐私").performClick();
        // reportWin(250) comes before the print, so the print shows the win price that reached the
        // inventory ad.
        banner.reportWin(250);
        print("  ecpm=" + banner.getEcpm() + " win notice to GDT=" + ads.get(0).winPrice);
        find(banner.getView(), "close").performClick();
        banner.destroy();
        print("GDT banner (default style) at the no-fill position:");
        // The no-fill banner passes null size and null privacy info and is never kept; only its
        // failure callback matters.
        new GdtBannerAd(activity, noFill, in.getProperty("appId"), false, null, null, host,
                new ImageLoader(activity), null, new BiddingReporter("gdt")).loadAd("banner-2");
        waitFor(host, "onAdFailed");

        print("GDT express ads:");
        GdtNativeTemplateAd express = new GdtNativeTemplateAd(activity, new SizeInfo(0, 0), "tag", positions[1], "src", host,
                new BiddingReporter("gdt"));
        express.loadAd("express-1");
        waitFor(host, "onRenderSuccess");
        // The first template added by onAdLoaded; it is read after onRenderSuccess.
        View view = host.templates.get(0).getView();
        activity.setContentView(view);
        waitFor(host, "onAdShow");
        tap(find(view, titles[1]));
        find(view, "close").performClick();
        express.destroy();
        new GdtNativeTemplateAd(activity, null, "tag", noFill, "src", host, new BiddingReporter("gdt")).loadAd("express-2");
        waitFor(host, "onAdFailed");

        print("GDT native ads:");
        new GdtNativeAd(activity, "t", positions[2], "app", 320, 180, "", new NativeAdConfig(host), null,
                new BiddingReporter("gdt")).load("native-1");
        waitFor(host, "onAdsLoaded");
        NativeAdItem item = host.items.get(0);
        print("  item: title=" + item.getTitle() + " style=" + item.getAdStyle() + " button=" + item.getButtonText()
                + " image=" + item.getImageList().get(0).getUrl() + " app=" + item.getAppDetailInfo().getAppName());
        item.setAdInteraction(host);
        NativeAdContainer container = new NativeAdContainer(activity);
        TextView title = new TextView(activity);
        FrameLayout media = new FrameLayout(activity);
        container.addView(title);
        container.addView(media);
        // Both view lists are wrapped in new ArrayLists before being passed.
        item.bindAdToView(activity, container, null, new ArrayList<>(Collections.singletonList(title)),
                new ArrayList<>(Collections.<View>singletonList(media)));
        item.bindMediaView(activity, media, host);
        activity.setContentView(container);
        waitFor(host, "onExposure");
        media.performClick();
        title.performClick();
        // Advances the main looper by 2000 ms, the videoDuration given to each ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        new GdtNativeAd(activity, "t", noFill, "app", 320, 180, "", new NativeAdConfig(host), null,
                new BiddingReporter("gdt")).load("native-2");
        waitFor(host, "onAdFailed");

        print("GDT interstitial (bidding):");
        AdConfig config = new AdConfig();
        // Bidding is on for the filled interstitial; the no-fill one passes a null config.
        config.biddingEnabled = true;
        GdtInterstitialAd interstitial = new GdtInterstitialAd(activity, "t", positions[3], "app", 0, host,
                new BiddingReporter("gdt"), config);
        interstitial.loadAd("interstitial-1");
        waitFor(host, "onAdReady");
        print("  showAd=" + interstitial.showAd(activity));
        waitFor(host, "onAdShow");
        print("  shown at bid ecpm " + ads.get(3).bidEcpm);
        // After showAd, the title and close views are searched in the whole decor view, not in a
        // view the adapter returned.
        View decor = activity.getWindow().getDecorView();
        tap(find(decor, titles[3]));
        find(decor, "close").performClick();
        new GdtInterstitialAd(activity, "t", noFill, "app", 0, host, new BiddingReporter("gdt"), null).loadAd("interstitial-2");
        waitFor(host, "onAdFailed");

        print("reports (BiddingReporter records):");
        for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
            print("  recorded " + record);
        }
        AdInventory.clear();
    }

    /** Runs the main looper until the host is told event, waiting for image downloads. */
    private static void waitFor(Host host, String event) throws InterruptedException {
        // Polls up to 500 times at 10 ms; the sleep gives image downloads time between idles.
        for (int i = 0; i < 500 && !host.told(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // seen moves past every event so far, even on timeout, so the next wait ignores callbacks
        // that have already been handled.
        host.seen = host.events.size();
    }

    /** The host's listeners: each callback is printed. */
    private static class Host implements AdRequestParams, AdParams, NativeAdConfig.Listener, AdLoadListener,
            AdInteraction, AdMediaCallback, ComplianceListener {
        /**
         * events is appended in callback order; the templates and items lists keep what the load
         * callbacks delivered.
         */
        final List<String> events = new ArrayList<>();
        final List<TemplateAdItem> templates = new ArrayList<>();
        final List<NativeAdItem> items = new ArrayList<>();
        int seen;

        /**
         * Matches by prefix from seen on: "onAdFailed" matches "onAdFailed 3 msg", and "onAdShow"
         * also matches "onAdShow (item)".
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

        @Override public void onAdShow(String templateType) { on("onAdShow"); }
        @Override public void onAdClick(long reportId) { on("onAdClick"); }
        @Override public void onAdReady() { on("onAdReady"); }
        @Override public void onAdClose() { on("onAdClose"); }
        @Override public void onAdFailed(int code, String msg) { on("onAdFailed " + code + " " + msg); }
        @Override public void onAdShow() { on("onAdShow"); }
        @Override public void onAdClick() { on("onAdClick"); }
        /**
         * The list is stored before the event is logged, so a waitFor on onAdsLoaded returns with
         * items already filled.
         */
        @Override public void onAdsLoaded(List<NativeAdItem> list) { items.addAll(list); on("onAdsLoaded " + list.size()); }
        @Override public void onAdLoaded(List<TemplateAdItem> list) { templates.addAll(list); on("onAdLoaded " + list.size()); }
        @Override public void onRenderSuccess(TemplateAdItem item) { on("onRenderSuccess"); }
        @Override public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { on("onRenderFail " + failure.getMsg()); }
        @Override public void onAdShow(TemplateAdItem item) { on("onAdShow (item)"); }
        @Override public void onAdClick(TemplateAdItem item) { on("onAdClick (item)"); }
        @Override public void onAdClose(TemplateAdItem item) { on("onAdClose (item)"); }
        @Override public void onClick(int area) { on("onClick area " + area); }
        @Override public void onExposure() { on("onExposure"); }
        @Override public void onError(int code, String msg) { on("onError " + code); }
        @Override public void onVideoStart() { on("onVideoStart"); }
        @Override public void onVideoComplete() { on("onVideoComplete"); }
        @Override public void onVideoError(int code, String msg) { on("onVideoError " + code); }
        /**
         * Prints the page type and the privacy URL; onDismiss is not called.
         */
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { on("open compliance page " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { on("compliance release"); }
    }
}
