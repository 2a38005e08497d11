/*
 * Loads, shows, taps and closes each of the seven Ks adapter kinds against an ad inventory filled
 * from the input's ks.* lines, then sends one click of each target kind through AdClickHandler.
 * One Host object is the listener for every adapter and records each callback in order. waitFor
 * drives the main looper until the awaited callback appears after the last one waited for, so each
 * waitFor must follow the call that triggers it. The ads list keeps the inventory's ad objects, so
 * prices the adapters send back can be read from them afterwards.
 */
package com.ixtavio.example;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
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
import com.ixtavio.mobad.mobks.KsBannerAdImpl;
import com.ixtavio.mobad.mobks.KsFeedAdLoader;
import com.ixtavio.mobad.mobks.KsInterstitialAdImpl;
import com.ixtavio.mobad.mobks.KsInterstitialVideoAd;
import com.ixtavio.mobad.mobks.KsNativeAdLoader;
import com.ixtavio.mobad.mobks.KsRewardVideoAdAdapter;
import com.ixtavio.mobad.mobks.KsSplashAdAdapter;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;
import com.kwad.components.core.convert.AdClickHandler;
import com.kwad.sdk.api.KsAdInventory;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static com.ixtavio.example.HostApp.print;
import static com.ixtavio.example.HostApp.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the Ks adapters: it fills the stand-in Ks SDK with ads, builds each adapter
 * as the mediation layer would, loads it from a filled scene and from one with no fill (or an
 * error), and shows, taps and closes what loaded; then routes one click of each kind of target
 * through the Ks SDK's AdClickHandler.
 */
class KsHost {

    /**
     * Base64 image bytes, decoded into the cache file that every ad's image URI points to.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    static void run(Properties in) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getSettings().setBiddingThreshold(0);
        // The stat records are cleared here so the listing at the end shows only this run's
        // reports.
        SdkManager.getStatReporter().getRecords().clear();
        File image = new File(activity.getCacheDir(), "ks-ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // names and prices are read by kind index, so each line must list at least seven
        // comma-separated values in the order of kinds: the third name belongs to the feed ad, the
        // fourth to the interstitial.
        String[] names = in.getProperty("ks.names").split(",");
        String[] prices = in.getProperty("ks.prices").split(",");
        String[] kinds = {"banner", "native", "feed", "interstitial", "video", "splash", "reward"};
        // scenes[i] comes from the line ks.<kind>, e.g. ks.banner for index 0, and is the id the
        // adapter for that kind loads from.
        long[] scenes = new long[kinds.length];
        List<KsAdInventory.Ad> ads = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            scenes[i] = Long.parseLong(in.getProperty("ks." + kinds[i]));
            KsAdInventory.Ad ad = new KsAdInventory.Ad();
            ad.appName = names[i];
            ad.description = "An ad of the example";
            ad.actionDescription = "Open";
            ad.ecpm = Integer.parseInt(prices[i]);
            // Each ad's only image is the local file written above, listed at 1280 by 720.
            ad.images.add(new KsImage(image.toURI().toString(), 1280, 720));
            ad.interactionType = 1;
            ad.appVersion = "1.0";
            ad.corporationName = "Example Dev";
            ad.privacyUrl = "privacy-page";
            ad.permissionUrl = "permission-page";
            ad.videoDuration = 2;
            // The same object is kept in ads, so fields written on it later, such as winPrice and
            // lossPrice, are visible through ads.get(i).
            KsAdInventory.put(scenes[i], ad);
            ads.add(ad);
        }
        // noFill is a scene id from the input that is never given an ad here; loads from it are
        // expected to end in onAdFailed.
        long noFill = Long.parseLong(in.getProperty("ks.noFill"));
        // The line is scene,code,message; only the first three fields are used, and the scene is
        // the one the second reward load uses.
        String[] error = in.getProperty("ks.error").split(",");
        KsAdInventory.fail(Long.parseLong(error[0]), Integer.parseInt(error[1]), error[2]);
        Host host = new Host();
        // A size such as 640x100 splits into width 640 and height 100 for the banner's AdSizeInfo.
        String[] size = in.getProperty("ks.bannerSize").split("x");

        print("Ks banner:");
        KsBannerAdImpl banner = new KsBannerAdImpl(activity, "ks-banner", scenes[0],
                new AdSizeInfo(Integer.parseInt(size[0]), Integer.parseInt(size[1])), new PrivacyInfo(host), host,
                new ImageLoader(activity), null, new BiddingReporter("ks"));
        banner.loadAd("banner-1");
        waitFor(host, "onAdReady");
        // The banner view is attached as the activity's content before onAdShow is awaited.
        activity.setContentView(banner.getView());
        waitFor(host, "onAdShow");
        // The banner's title shows the first name alone, so it is found by that text and tapped
        // through its nearest clickable ancestor.
        tap(find(banner.getView(), names[0]));
        find(banner.getView(), "隐私").performClick();
        // reportWin(250) is followed by reading the ad's winPrice, which shows what value the
        // adapter passed on to Ks.
        banner.reportWin(250);
        print("  ecpm=" + banner.getEcpm() + " win notice to Ks=" + ads.get(0).winPrice);
        find(banner.getView(), "close").performClick();
        banner.destroy();
        print("Ks banner at the no-fill scene:");
        // The no-fill banner gets no size or privacy info; only its failure callback is awaited.
        new KsBannerAdImpl(activity, "ks-banner", noFill, null, null, host, new ImageLoader(activity), null,
                new BiddingReporter("ks")).loadAd("banner-2");
        waitFor(host, "onAdFailed");

        print("Ks native ads:");
        // Set on the native ad before the loader reads it from the inventory.
        ads.get(1).materialType = 1;
        new KsNativeAdLoader(activity, "ks-native", scenes[1], "logo-url", new NativeAdConfig(host), new PrivacyInfo(host),
                new BiddingReporter("ks")).load("native-1");
        waitFor(host, "onAdsLoaded");
        // items grows with every onAdsLoaded, so index 0 is the first native ad loaded in this
        // run.
        NativeAdItem item = host.items.get(0);
        print("  item: title=" + item.getTitle() + " style=" + item.getAdStyle() + " button=" + item.getButtonText()
                + " image=" + item.getImageList().get(0).getUrl() + " logo=" + item.getMaterialInfo().getUrl()
                + " app=" + item.getAppDetailInfo().getAuthorName());
        item.setAdInteraction(host);
        // A hand-built layout plays the app's native ad view: the title is the clickable view,
        // privacy and permissions are the compliance views, and media receives the media view.
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        TextView privacy = new TextView(activity);
        TextView permissions = new TextView(activity);
        FrameLayout media = new FrameLayout(activity);
        container.addView(title);
        container.addView(privacy);
        container.addView(permissions);
        container.addView(media);
        item.bindAdToView(activity, container, null, new ArrayList<>(Collections.singletonList(title)), null);
        item.bindMediaView(activity, media, host);
        item.bindComplianceView(activity, new ArrayList<>(Collections.singletonList(privacy)), null,
                new ArrayList<>(Collections.<View>singletonList(permissions)), null);
        // Attached only after all binding is done; then onExposure is awaited.
        activity.setContentView(container);
        waitFor(host, "onExposure");
        title.performClick();
        permissions.performClick();
        // Advances the main looper's clock by two seconds so delayed work on it, such as anything
        // posted by the clicks, runs before the loss is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The next line prints what the loss report wrote onto the native ad object.
        item.reportLoss(300, "", 1);
        print("  loss notice to Ks: status=" + ads.get(1).exposureFailedStatus + " win price=" + ads.get(1).lossPrice);
        item.destroy();
        new KsNativeAdLoader(activity, "ks-native", noFill, "", new NativeAdConfig(host), new PrivacyInfo(host),
                new BiddingReporter("ks")).load("native-2");
        waitFor(host, "onAdFailed");

        print("Ks feed ads:");
        // The feed loader reports through onAdLoaded and the render callbacks; the template it
        // adds is read after onRenderSuccess.
        KsFeedAdLoader feed = new KsFeedAdLoader(activity, "ks-feed", scenes[2], new SizeInfo(0, 0), host, new BiddingReporter("ks"));
        feed.loadAd("feed-1");
        waitFor(host, "onRenderSuccess");
        View view = host.templates.get(0).getView();
        activity.setContentView(view);
        waitFor(host, "onAdShow");
        // The text searched is the feed ad's name and the fixed description joined by one space.
        tap(find(view, names[2] + " An ad of the example"));
        find(view, "close").performClick();
        new KsFeedAdLoader(activity, "ks-feed", noFill, new SizeInfo(0, 0), host, new BiddingReporter("ks")).loadAd("feed-2");
        waitFor(host, "onAdFailed");

        print("Ks interstitial:");
        KsInterstitialAdImpl interstitial = new KsInterstitialAdImpl(activity, "ks-interstitial", scenes[3], 0, host,
                new BiddingReporter("ks"));
        interstitial.loadAd("interstitial-1");
        waitFor(host, "onAdReady");
        print("  showAd=" + interstitial.showAd(activity));
        waitFor(host, "onAdShow");
        // The interstitial is not placed by this code, so its views are searched from the window's
        // decor view.
        View decor = activity.getWindow().getDecorView();
        tap(find(decor, names[3] + " An ad of the example"));
        find(decor, "close").performClick();
        new KsInterstitialAdImpl(activity, "ks-interstitial", noFill, 0, host, new BiddingReporter("ks")).loadAd("interstitial-2");
        waitFor(host, "onAdFailed");

        print("Ks full-screen video as interstitial:");
        KsInterstitialVideoAd video = new KsInterstitialVideoAd(activity, "ks-video", scenes[4], true, 0, host,
                new BiddingReporter("ks"));
        video.loadAd("video-1");
        waitFor(host, "onAdReady");
        print("  showAd=" + video.showAd(activity));
        waitFor(host, "onAdShow");
        tap(find(activity.getWindow().getDecorView(), names[4] + " An ad of the example"));
        // Two seconds of looper time pass before close is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        find(activity.getWindow().getDecorView(), "close").performClick();

        print("Ks splash:");
        KsSplashAdAdapter splash = new KsSplashAdAdapter(activity, "ks-splash", scenes[5], host, new BiddingReporter("ks"));
        splash.loadAd("splash-1");
        waitFor(host, "onAdReady");
        // The splash view is attached as content, like the banner, before onAdShow is awaited.
        activity.setContentView(splash.getAdView());
        waitFor(host, "onAdShow");
        tap(find(splash.getAdView(), names[5] + " An ad of the example"));
        // Half a second of looper time lets work posted by the tap run before destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        splash.destroy();
        new KsSplashAdAdapter(activity, "ks-splash", noFill, host, new BiddingReporter("ks")).loadAd("splash-2");
        waitFor(host, "onAdFailed");

        print("Ks reward video:");
        KsRewardVideoAdAdapter reward = new KsRewardVideoAdAdapter(activity, "ks-reward", scenes[6], true, 1, host,
                new BiddingReporter("ks"));
        reward.loadAd("reward-1");
        waitFor(host, "onAdReady");
        // showAd takes false here, unlike the interstitials, which take the activity.
        print("  showAd=" + reward.showAd(false));
        waitFor(host, "onAdShow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        find(activity.getWindow().getDecorView(), "close").performClick();
        print("Ks reward video at the scene that fails (" + in.getProperty("ks.error") + "):");
        // The scene from ks.error was marked to fail, so this load is expected to end in
        // onAdFailed.
        new KsRewardVideoAdAdapter(activity, "ks-reward", Long.parseLong(error[0]), true, 1, host,
                new BiddingReporter("ks")).loadAd("reward-2");
        waitFor(host, "onAdFailed");

        print("reports (BiddingReporter records):");
        for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
            print("  recorded " + record);
        }
        // The inventory is emptied once every adapter is done, before the click routing.
        KsAdInventory.clear();
        routeClicks(activity, in);
    }

    /** One click of each kind of target routed by the Ks SDK's AdClickHandler. */
    private static void routeClicks(Activity activity, Properties in) {
        String landing = in.getProperty("ks.click.landing");
        String deepLink = in.getProperty("ks.click.deepLink");
        // The deep-link intent is registered with the shadow package manager as resolving to an
        // activity, so the deep-link target finds an app to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.linked";
        app.activityInfo.name = "LinkedActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, app);
        String[] targets = {"landing page", "deep link", "video page", "download"};
        for (String target : targets) {
            // Each target starts from a fresh template with only the landing URL set; the default
            // case leaves it at that, which is the landing-page click.
            AdTemplate template = new AdTemplate();
            template.adInfo.landingPageUrl = landing;
            switch (target) {
                case "deep link":
                    template.adInfo.deepLinkUrl = deepLink;
                    break;
                case "video page":
                    template.adInfo.clickActionType = 1;
                    template.adInfo.convertUrl = landing;
                    template.adInfo.videoLandingPage = true;
                    break;
                case "download":
                    template.adInfo.downloadType = true;
                    template.adInfo.downloadUrl = in.getProperty("ks.click.download");
                    break;
                default:
                    break;
            }
            print("Ks click to the " + target + ":");
            int result = AdClickHandler.performAdClick(new AdClickHandler.AdClickParams(activity).setAdTemplate(template)
                    .setReportEnabled(true).setForceDownload(false).setClickListener(() -> print("  callback onAdClicked")));
            // getNextStartedActivity removes the intent it returns, so each target reads only what
            // its own click started, or none.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            print("  result=" + result + " started=" + (null == started ? "none" : started.getData()
                    + (started.hasExtra("videoPage") ? " (video page)" : "")
                    + (started.hasExtra("forceDownload") ? " forceDownload=" + started.getBooleanExtra("forceDownload", true) : "")));
            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            print("  downloads queued=" + shadowOf(downloads).getRequestCount() + " reports=" + AdReportManager.REPORTS);
            // Reports are cleared after printing so the next target's line lists only its own.
            AdReportManager.REPORTS.clear();
        }
    }

    /** Runs the main looper until the host is told event, waiting for image downloads. */
    private static void waitFor(Host host, String event) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, give
        // background work such as image downloads time to post results; if the event never comes
        // the loop just ends and the run goes on.
        for (int i = 0; i < 500 && !host.told(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Marking everything seen so far means the next waitFor only matches newer callbacks, so
        // waiting twice for onAdFailed needs a second failure.
        host.seen = host.events.size();
    }

    /**
     * Unlike HostApp.find, children are searched last to first, so when several views match, the
     * one added last to its parent is returned.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host's listeners: each callback is printed. */
    private static class Host implements AdRequestParams, RewardAdParams, SplashAdListener, NativeAdConfig.Listener,
            AdLoadListener, AdInteraction, AdMediaCallback, ComplianceListener {
        /**
         * Every callback name in arrival order; failure entries carry the code and message after
         * the name.
         */
        final List<String> events = new ArrayList<>();
        final List<TemplateAdItem> templates = new ArrayList<>();
        final List<NativeAdItem> items = new ArrayList<>();
        /**
         * Index into events where the next told search starts; waitFor moves it to the end.
         */
        int seen;

        /**
         * Matches by prefix, so told("onAdShow") is true for both "onAdShow" and "onAdShow
         * (item)", and told("onAdFailed") for "onAdFailed" followed by any code.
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

        /**
         * Both onAdShow overloads record the same name, so waitFor cannot tell which interface
         * fired.
         */
        @Override public void onAdShow(String templateType) { on("onAdShow"); }
        @Override public void onAdClick(long reportId) { on("onAdClick"); }
        @Override public void onAdReady() { on("onAdReady"); }
        @Override public void onAdClose() { on("onAdClose"); }
        @Override public void onAdFailed(int code, String msg) { on("onAdFailed " + code + " " + msg); }
        @Override public void onAdShow() { on("onAdShow"); }
        @Override public void onAdClick() { on("onAdClick"); }
        @Override public void onVideoError(String msg) { on("onVideoError " + msg); }
        @Override public void onVideoClose(long position) { on("onVideoClose"); }
        @Override public void onReward(Object... data) { on("onReward"); }
        /**
         * The loaded lists are kept before the event is recorded, so a waitFor that sees the event
         * finds the items already there.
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
         * The compliance page is not opened; only its type and the info's privacy URL are
         * recorded.
         */
        @Override public void open(Context context, int type, ComplianceInfo info, Runnable onDismiss) { on("open compliance page " + type + " " + info.getPrivacyUrl()); }
        @Override public void release() { on("compliance release"); }
    }
}
