/*
 * Drives the AdCreator entry through a whole host session against AdsAppService, which is
 * installed on the Robolectric device, and prints each result. run stocks the service with one ad
 * per position. It then calls init without and with a token, every create method, the loads and
 * destroy. After that it re-initialises AdDispatcher with a selector that picks
 * AdsAppService.PACKAGE and shows a banner, an interstitial and a reward video. Every Listener
 * callback bumps the shared events counter, and waitFor and the banner loop poll that counter
 * while idling the main looper.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.print;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.ContextService;
import com.ixtavio.mobad.ad.InitListener;
import com.ixtavio.mobad.ad.banner.IBannerAd;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.banner.controller.BannerAd;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.base.BaseNativeAd;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.entry.AdCreator;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.proxy.InterstitialAdProxy;
import com.ixtavio.mobad.entry.proxy.RewardVideoAdProxy;
import com.ixtavio.mobad.loader.BaseNativeLoader;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part for AdCreator, the SDK's start for ads of the separate ads app: init (first with
 * no token), each create call, then loads through it, which the trust check refuses (the device has
 * only the stand-in ads app, stubs/). Behind that check, with the host's own selector at
 * AdDispatcher (as AdsAppHost does), the same banner, interstitial and reward video classes load
 * from the stand-in, which draws the banner and shows the others in its show activity.
 */
class AdCreatorHost {
    /**
     * Count of Listener callbacks over the whole run; callers read it before an action and pass a
     * higher target to waitFor, so each wait means a given number of further callbacks have
     * arrived.
     */
    private static final AtomicInteger events = new AtomicInteger();

    /**
     * adcreator.stock must hold at least five comma-separated entries, one per position in the
     * order banner, interstitial, reward, template, advance; fewer throws
     * ArrayIndexOutOfBoundsException in the stocking loop.
     */
    static void run(Properties in) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the service and its show activity before any init or create call, so the
        // bridge can resolve them when the creator binds.
        installAdsApp(app);
        String[] stock = in.getProperty("adcreator.stock").split(",");
        String[] positions = {in.getProperty("adcreator.banner"), in.getProperty("adcreator.interstitial"),
                in.getProperty("adcreator.reward"), in.getProperty("adcreator.template"), in.getProperty("adcreator.advance")};
        for (int i = 0; i < positions.length; i++) {
            // Pairs position i with stock entry i: stock "a,b,c,d,e" gives the banner position "a"
            // and the advance position "e"; the 0 is passed as given.
            AdsAppService.stock(positions[i], 0, stock[i]);
        }
        // setup drives the activity through create, start and resume, so it can take a content
        // view and start the show activity later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        // One Params object is handed to the creator, to AdDispatcher and to every ad built below,
        // so setting its token later changes what all of them read.
        Params params = new Params(in);
        AdCreator creator = new AdCreator(new BiddingReporter("mobad"), params, new ContextService() {
        }, e -> print("  bridge error: " + e.getMessage()));

        // Status is read before any init, to record what an uninitialised creator reports.
        print("AdCreator getStatus before init: success=" + creator.getStatus(activity).success);
        // Params.token still holds its initial empty string, so this first init runs without a
        // token; the onSuccess text marks that branch as one that must not print.
        creator.init(activity, in.getProperty("appId"), "1.0", in.getProperty("appName"), false, new InitListener() {
            @Override
            public void onSuccess() {
                print("AdCreator init with no token: InitListener.onSuccess (must not appear)");
            }

            @Override
            public void onFailed(String msg) {
                print("AdCreator init with no token: InitListener.onFailed " + msg);
            }
        });
        // A banner create right after the token-less init shows what create returns in that state.
        print("AdCreator init with no token: banner " + creator.createBannerAd(activity, positions[0], "", true, null, listener));
        // The token is set between the two init calls, so only the second init can read it through
        // getToken.
        params.token = in.getProperty("adcreator.token");
        creator.init(activity, in.getProperty("appId"), "1.0", in.getProperty("appName"), false,
                () -> print("AdCreator init with token: InitListener.onSuccess"));
        print("AdCreator getStatus after init: success=" + creator.getStatus(activity).success);
        IBannerAd banner = creator.createBannerAd(activity, positions[0], "", true, null, listener);
        // The create results are cast to concrete classes so loadAd and load can be called; a
        // different returned type would throw ClassCastException here.
        BaseInterstitialAd interstitial = (BaseInterstitialAd) creator.createInterstitialAd(activity, positions[1], "", null, listener);
        BaseInterstitialAd reward = (BaseInterstitialAd) creator.createRewardVideoAd(activity, positions[2], "", false, listener);
        BaseNativeLoader template = (BaseNativeLoader) creator.createNativeTempletAd(activity, null, positions[3], "", listener);
        BaseNativeAd advance = (BaseNativeAd) creator.createNativeAdvanceAd(activity, positions[4], "", 0, 0, new NativeAdConfig(listener), null);
        // name strips the package prefix from each class; the extra reward create passes the
        // Application instead of the activity, and the splash and feed results are printed as
        // returned, null included.
        print("create*: banner " + name(banner) + ", interstitial " + name(interstitial) + ", reward video " + name(reward)
                + " (from the app context: " + creator.createRewardVideoAd(app, positions[2], "", false, listener) + "), native template "
                + name(template) + ", native advance " + name(advance) + ", splash " + creator.createSplashAd(activity, "s", "", null)
                + ", feed " + creator.createFeedAd(activity, "f", "", null, null));
        print("loads through AdCreator (the trust check refuses the stand-in " + AdsAppService.PACKAGE + "):");
        banner.loadAd("req-banner");
        interstitial.loadAd("req-interstitial");
        reward.loadAd("req-reward");
        template.loadAd("req-template");
        advance.load("req-advance");
        // Waits until five callbacks in total have been counted, one per load above, or about five
        // seconds (500 passes of 10 ms).
        waitFor(5);
        creator.destroy();
        Thread.sleep(100);  // destroy releases the ads app's side (id 4) in the background: refused too
        // Status and a banner create are repeated after destroy, to compare them with the results
        // from before init.
        print("after destroy: getStatus success=" + creator.getStatus(activity).success + ", banner "
                + creator.createBannerAd(activity, positions[0], "", true, null, listener));

        print("behind the trust check, the host's own selector:");
        // Returns the first TargetInfo whose package equals AdsAppService.PACKAGE, and null if
        // none matches, so only that package is ever chosen.
        TargetSelector standIn = new TargetSelector() {
            @Override
            public TargetInfo select(Context context, List<TargetInfo> infoList) {
                for (TargetInfo info : infoList) {
                    if (AdsAppService.PACKAGE.equals(info.getPackageName())) {
                        return info;
                    }
                }
                return null;
            }
        };
        Bundle init = new Bundle();
        init.putString("appId", in.getProperty("appId"));
        // Re-initialises the dispatcher singleton with this selector, the shared params and a
        // bundle carrying only appId; BannerAd and the proxies below receive the same selector and
        // bundle.
        AdDispatcher.getInstance().init(app, init, standIn, params, e -> print("  bridge error: " + e.getMessage()));
        HostApp.detail(in, "adcreator.detail", positions[0]);
        // The activity is handed over through a supplier lambda, and the same params and selector
        // are passed as those given to the dispatcher.
        BannerAd shown = new BannerAd(() -> activity, listener, positions[0], standIn, init, new BiddingReporter("mobad"), params, null);
        // The banner's view is attached before loadAd, so the container already sits in the
        // activity when the ads app draws into it.
        activity.setContentView(shown.getView());
        print("  banner " + positions[0] + ":");
        shown.loadAd("req-banner");
        // adcreator.banner.events lists event names in the order the ads app is expected to send
        // them; each pass polls templateEvent for request "req-banner-s0" up to 500 times.
        for (String event : in.getProperty("adcreator.banner.events").split(",")) {
            // The first waits until the ads app has drawn the banner (its template is there).
            for (int i = 0; i < 500 && !AdsAppService.templateEvent("req-banner-s0", event); i++) {
                // Each polling pass idles the main looper up to the current count, so pending
                // callbacks run while the ads app works.
                waitFor(events.get());
                Thread.sleep(10);
            }
            // The child count shows whether the drawn banner has been placed in the container at
            // this event.
            print("  ads app sent " + event + ", the banner's container holds " + ((ViewGroup) shown.getView()).getChildCount() + " view");
            if ("show".equals(event)) {
                print("  banner ecpm " + shown.getEcpm() + ", level " + shown.getAdLevel());
            }
            // After each event, waits for one callback beyond the current count, so the listener's
            // reaction to that event prints before the next one.
            waitFor(events.get() + 1);
        }
        shown.destroy();
        // The second destroy shows the state a repeated destroy leaves behind.
        shown.destroy();
        print("  destroyed twice: state " + shown.getState());
        print("  interstitial " + positions[1] + ":");
        show(activity, new InterstitialAdProxy(activity, listener, positions[1], standIn, init, new BiddingReporter("mobad"), params, null));
        print("  reward video " + positions[2] + ":");
        show(activity, new RewardVideoAdProxy(activity, listener, positions[2], standIn, init, new BiddingReporter("mobad"), params, null));
    }

    /** Loads the ad, shows it in the ads app's show activity, taps it and leaves the activity. */
    private static void show(Activity activity, BaseInterstitialAd ad) throws Exception {
        // Takes the count before loading, so waitFor(before + 1) returns on the first callback of
        // this load, whether loaded or failed.
        int before = events.get();
        ad.loadAd("req");
        waitFor(before + 1);
        print("    showAd: " + ad.showAd(activity));
        // The intent that showAd started is taken from the shadow activity and used to build and
        // set up AdsAppActivity, standing in for the system starting it.
        ActivityController<AdsAppActivity> shown = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        print("    user taps the ad, then leaves:");
        ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Destroying the controller counts as the user leaving; the idle after it runs the
        // callbacks that were posted to the main looper.
        shown.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(Object ad) {
        // Example: "com.ixtavio.mobad.banner.controller.BannerAd" prints as
        // "banner.controller.BannerAd".
        return null == ad ? "null" : ad.getClass().getName().replace("com.ixtavio.mobad.", "");
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about five seconds, and returns quietly on
     * timeout; the final idle runs whatever was posted after the count was reached.
     */
    private static void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.get() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the stand-in ads app on the emulated device: its server service and its show activity. */
    private static void installAdsApp(Application app) {
        AdsAppService.reset();
        ComponentName server = new ComponentName(AdsAppService.PACKAGE, AdsAppService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(server);
        shadowOf(app.getPackageManager()).addIntentFilterForService(server, new IntentFilter(AdsAppService.ACTION));
        // Tells the shadow application that binding an intent with ACTION and this component
        // yields the binder from the service's onBind(null), so bindService connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(AdsAppService.ACTION).setComponent(server),
                server, Robolectric.setupService(AdsAppService.class).onBind(null));
        ComponentName show = new ComponentName(AdsAppService.PACKAGE, AdsAppActivity.SHOW_TARGET);
        // The show activity is registered under SHOW_ACTION, so an intent carrying that action
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(show);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(show, new IntentFilter(AdsAppActivity.SHOW_ACTION));
    }

    /** The host's request settings and token. */
    private static class Params implements AdParams {
        /**
         * Mutable and read again on each getToken call; run sets it between the two init calls.
         */
        String token = "";
        private final Properties in;

        Params(Properties in) {
            this.in = in;
        }

        public boolean getChannel() { return true; }
        public long getSubChannel() { return 3000; }
        public boolean getUserData() { return false; }
        public int getParam(int kind) { return 0; }
        public String getToken() { return token; }
        /**
         * A new AppConfig is built on each call from appId and channel in the properties.
         */
        public AppConfig getAppConfig() { return new AppConfig(in.getProperty("appId"), in.getProperty("channel"), "1.0", ""); }
        public Bundle getInitParams() { return new Bundle(); }
        /**
         * Prints the width and height passed in rather than storing them.
         */
        public void setContainerSize(int width, int height) { print("  container size " + width + "x" + height); }
    }

    /** Prints what each ad tells the host. */
    private static class Listener implements AdRequestParams, RewardVideoAdListener, AdLoadListener, NativeAdConfig.Listener {
        /**
         * Every Listener callback goes through here, so each one prints and adds exactly one to
         * events.
         */
        private static void event(String what) {
            print("    listener: " + what);
            events.incrementAndGet();
        }

        public void onAdReady() { event("loaded"); }
        public void onAdFailed(int code, String msg) { event("failed " + code + " " + msg); }
        public void onAdShow(String templateType) { event("shown"); }
        public void onAdClick(long reportId) { event("clicked"); }
        public void onAdShow() { event("shown"); }
        public void onAdClick() { event("clicked"); }
        public void onAdClose() { event("closed"); }
        public void onVideoComplete() { event("video complete"); }
        public void onReward() { event("reward"); }
        /**
         * The printed count is the size of the list, so an empty load prints "loaded 0" and still
         * counts as one event.
         */
        public void onAdLoaded(List<TemplateAdItem> items) { event("loaded " + items.size()); }
        public void onAdsLoaded(List<NativeAdItem> items) { event("loaded " + items.size()); }
        public void onRenderSuccess(TemplateAdItem item) { event("rendered"); }
        public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { event("render failed"); }
        public void onAdShow(TemplateAdItem item) { event("shown"); }
        public void onAdClick(TemplateAdItem item) { event("clicked"); }
        public void onAdClose(TemplateAdItem item) { event("closed"); }
    }
}
