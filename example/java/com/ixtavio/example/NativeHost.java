/*
 * Loads native ads through AdDispatcher and two loaders, all routed by one selector that picks the
 * AdsAppService package. For each advance position, it fills AdsAppService's static stock and
 * style before loading, prints every item, and keeps the first list that loads. It then binds that
 * list's first item to host views, clicks it, and moves the clock forward to recheck validity. For
 * each template position, it loads one item and either taps the SDK's own template view or pushes
 * events through AdsAppService. waitFor pumps the main looper between steps so posted callbacks
 * run before the next check.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.find;
import static com.ixtavio.example.HostApp.print;
import static com.ixtavio.example.HostApp.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.ipc.proxy.NativeAdLoader;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The host's part for native ads from the ads app: native advance ads (the host draws the item's
 * data into its own views) and native template ads (drawn by the SDK's template, or by the ads
 * app). The trust check refuses the stand-in ads app (stubs/), so the host starts behind it, at
 * AdDispatcher with its own selector (as AdsAppHost does); TemplateRenderHost installed the
 * stand-in.
 */
class NativeHost {

    static void run(Properties in) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the first TargetInfo whose package is AdsAppService.PACKAGE, or null if none
        // matches. The same selector goes to the dispatcher and to every loader, so they all aim
        // at one target.
        TargetSelector standIn = (context, infos) -> {
            for (TargetInfo info : infos) {
                if (AdsAppService.PACKAGE.equals(info.getPackageName())) {
                    return info;
                }
            }
            return null;
        };
        Bundle init = new Bundle();
        init.putString("appId", in.getProperty("appId"));
        // Bridge errors are only printed, so a failing bridge shows up in the log rather than
        // stopping the run.
        AdDispatcher.getInstance().init(app, init, standIn, null, e -> print("  bridge error: " + e.getMessage()));
        // getSubChannel parses native.timeout on each call, so a missing or non-numeric value
        // fails only when the method is called. For example, "5000" yields 5000L.
        AdParams params = new AdParams() {
            public boolean getChannel() { return true; }
            public long getSubChannel() { return Long.parseLong(in.getProperty("native.timeout")); }
            public boolean getUserData() { return false; }
            public int getParam(int kind) { return 0; }
            public String getToken() { return "token"; }
            public AppConfig getAppConfig() { return null; }
            public android.os.Bundle getInitParams() { return null; }
            public void setContainerSize(int width, int height) { }
        };
        // advance and specials are parallel arrays indexed by the same i, so specialIds needs at
        // least as many entries as native.advance.
        String[] advance = in.getProperty("native.advance").split(",");
        String[] specials = in.getProperty("native.advance.specialIds").split(",");
        List<NativeAdItem> shown = null;
        for (int i = 0; i < advance.length; i++) {
            // Turns an empty or missing stock value into an empty array. Splitting "" on "," would
            // give one empty string, while "a,b" gives {"a","b"}.
            String stock = in.getProperty("native.stock." + advance[i], "");
            AdsAppService.stock(advance[i], 0, stock.isEmpty() ? new String[0] : stock.split(","));
            AdsAppService.style(advance[i], 0, Integer.parseInt(specials[i]));
            HostApp.detail(in, "native.detail", advance[i]);
            List<NativeAdItem> items = loadAdvance(app, standIn, params, advance[i]);
            // Keeps the first position that returned a list. Later positions are still loaded and
            // printed but never bound.
            if (null == shown && null != items) {
                shown = items;
            }
        }
        if (null != shown) {
            NativeAdItem item = shown.get(0);
            print("  binding \"" + item.getTitle() + "\" to the host's views:");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            Button button = new Button(activity);
            container.addView(button);
            item.setAdInteraction(new AdInteraction() {
                public void onClick(int area) { print("    interaction: click, area " + area); }
                public void onExposure() { print("    interaction: exposure"); }
                public void onError(int code, String msg) { print("    interaction: error " + code + " " + msg); }
            });
            // The button is passed as the only entry of the last list and is the container's only
            // child, so the performClick below acts on a view the item is bound to.
            item.bindAdToView(activity, container, new BindParams(), new ArrayList<>(), List.of(button));
            activity.setContentView(container);
            // With a condition that is never true, waitFor always runs all its frames: 20 frames
            // are 320 ms of looper time plus about 200 ms of real sleep, which gives the item time
            // to report exposure.
            waitFor(() -> false, 20);
            button.performClick();
            waitFor(() -> false, 20);
            int minutes = Integer.parseInt(in.getProperty("native.expireMinutes"));
            // Moves SystemClock forward by native.expireMinutes, so isAdValid is evaluated at the
            // later time. For example, 30 advances the clock by 30 minutes.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
            print("  " + minutes + " minutes later, \"" + item.getTitle() + "\" valid: " + item.isAdValid());
        }

        // Template positions get stock the same way but style(pos, templateId, 0), the mirror of
        // the advance call. The first stock entry becomes the title looked up in the rendered
        // view, and the same event list is replayed for every position.
        for (String pos : in.getProperty("native.template").split(",")) {
            String stock = in.getProperty("native.stock." + pos, "");
            AdsAppService.stock(pos, 0, stock.isEmpty() ? new String[0] : stock.split(","));
            AdsAppService.style(pos, Integer.parseInt(in.getProperty("native.templateId." + pos, "0")), 0);
            loadTemplate(app, standIn, params, pos, stock.split(",")[0], in.getProperty("native.events").split(","));
        }
    }

    /**
     * Both callbacks put their result in one queue: a list on success, or a "code msg" string on
     * failure. The instanceof check tells them apart. If neither callback fires within 300 frames,
     * take() blocks until one does.
     */
    private static List<NativeAdItem> loadAdvance(Application app, TargetSelector standIn, AdParams params, String pos) throws Exception {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        NativeAdLoader loader = new NativeAdLoader(() -> app, new NativeAdConfig(new NativeAdConfig.Listener() {
            public void onAdsLoaded(List<NativeAdItem> items) { result.add(items); }
            public void onAdFailed(int code, String msg) { result.add(code + " " + msg); }
        }), pos, standIn, null, new BiddingReporter("mobad"), params, e -> print("  landing page error: " + e.getMessage()));
        loader.load("native-" + pos);
        waitFor(() -> !result.isEmpty(), 300);
        Object answer = result.take();
        if (!(answer instanceof List)) {
            print("native advance ads for position " + pos + ": failed " + answer);
            return null;
        }
        @SuppressWarnings("unchecked")
        List<NativeAdItem> items = (List<NativeAdItem>) answer;
        print("native advance ads for position " + pos + ": " + items.size());
        for (NativeAdItem item : items) {
            // A null material or app detail prints as null instead of failing, because of the
            // explicit null checks.
            print("  \"" + item.getTitle() + "\": " + item.getDesc() + ", creative type " + item.getAdStyle()
                    + ", video " + item.getVideoDuration() + " ms, label \"" + item.getSourceName() + "\", button \"" + item.getButtonText()
                    + "\", icons " + urls(item.getIconList()) + ", images " + urls(item.getImageList())
                    + ", logo " + (null == item.getMaterialInfo() ? null : item.getMaterialInfo().getUrl())
                    + ", app " + (null == item.getAppDetailInfo() ? null : item.getAppDetailInfo().getAppName() + " "
                    + item.getAppDetailInfo().getVersionName() + " by " + item.getAppDetailInfo().getAuthorName()) + ", valid " + item.isAdValid());
        }
        return items;
    }

    private static void loadTemplate(Application app, TargetSelector standIn, AdParams params, String pos, String title, String[] events) throws Exception {
        List<TemplateAdItem> loaded = new ArrayList<>();
        // This is the NativeAdLoader from the nativead.loader package, not the IPC proxy loader
        // imported above. Its listener reports template items and their render, show, click and
        // close events.
        com.ixtavio.mobad.nativead.loader.NativeAdLoader loader = new com.ixtavio.mobad.nativead.loader.NativeAdLoader(() -> app, new AdLoadListener() {
            public void onAdLoaded(List<TemplateAdItem> items) {
                loaded.addAll(items);
                for (TemplateAdItem item : items) {
                    print("  loaded " + item.getClass().getSimpleName());
                }
            }
            // On failure, adds a null so that the wait below ends and the first-entry check
            // returns early.
            public void onAdFailed(int code, String msg) { print("  failed " + code + " " + msg); loaded.add(null); }
            public void onRenderSuccess(TemplateAdItem item) { print("    listener: rendered"); }
            public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { print("    listener: render failed " + failure.getCode()); }
            public void onAdShow(TemplateAdItem item) { print("    listener: shown"); }
            public void onAdClick(TemplateAdItem item) { print("    listener: clicked"); }
            public void onAdClose(TemplateAdItem item) { print("    listener: closed"); }
        }, pos, standIn, null, new BiddingReporter("mobad"), params, e -> print("  landing page error: " + e.getMessage()));
        print("native template ads for position " + pos + ":");
        loader.loadAd("template-" + pos);
        waitFor(() -> !loaded.isEmpty(), 300);
        if (loaded.get(0) == null) {
            return;
        }
        TemplateAdItem ad = loaded.get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the SDK's own TemplateNativeAd goes down the tapping path. Any other item type is
        // driven by events sent from AdsAppService.
        boolean local = ad instanceof com.ixtavio.mobad.nativead.loader.TemplateNativeAd;
        if (local) {
            print("  the SDK's template attached to the host's window:");
        }
        // Attaches the ad's view to a window so it can lay out and render before it is searched
        // and tapped.
        activity.setContentView(ad.getView());
        waitFor(() -> false, 30);
        if (local) {
            // The user sees the SDK's own template and taps it; its button shows the stand-in's "Open".
            print("  it shows \"" + title + "\": " + (null != find(ad.getView(), title)));
            print("  user taps its button:");
            tap(find(ad.getView(), "Open"));
            print("  user taps its feedback mark and picks \"" + FeedbackTag.TAG_BLOCK_CONTENT.getLabel() + "\" (the ad stays):");
            tap(find(ad.getView(), "feedback"));
            // Picks the dialog item whose index equals the tag's ordinal, so this relies on the
            // dialog listing tags in enum order.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(FeedbackTag.TAG_BLOCK_CONTENT.ordinal());
            waitFor(() -> false, 5);
            print("  user taps its close mark:");
            tap(find(ad.getView(), "close"));
        } else {
            // The session key is the load key plus "-s0". For example, position "p1" gives
            // "template-p1-s0".
            String session = "template-" + pos + "-s0";
            for (String event : events) {
                print("  ads app sends " + event + ":");
                AdsAppService.templateEvent(session, event);
                waitFor(() -> false, 5);
            }
        }
        waitFor(() -> false, 10);
    }

    /**
     * Collects each file's URL in list order. A null list gives an empty list, so the print shows
     * [] instead of failing.
     */
    private static List<String> urls(List<NativeAdData> files) {
        List<String> urls = new ArrayList<>();
        if (null != files) {
            for (NativeAdData file : files) {
                urls.add(file.getUrl());
            }
        }
        return urls;
    }

    /** Lets the main thread run frames until the condition holds (frames at most). */
    private static void waitFor(BooleanSupplier condition, int frames) throws InterruptedException {
        // Each frame idles the main looper for 16 ms of simulated time and then checks the
        // condition. An already true condition still costs one frame. The 10 ms real sleep lets
        // background threads post their results before the next frame.
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
