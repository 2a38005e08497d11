/*
 * Drives one MobAdImpl instance through its lifecycle and logs what it reports at each stage: the
 * init status and every ad factory before init, after init, after a repeated init, after destroy,
 * and after a second init. All stages share that one instance, so each printed result depends on
 * the calls made before it.
 */
package com.ixtavio.example;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.MobAdImpl;
import com.ixtavio.mobad.ad.provider.InitResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import static com.ixtavio.example.HostApp.print;

/**
 * The host's part for the in-process SDK start, {@link MobAdImpl}.
 */
class MobAdHost {

    /**
     * Reads channel, appName, appId and the pos.* keys from in. A missing key reaches the SDK as
     * null, because getProperty returns null.
     */
    static void run(Properties in) {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAdImpl sdk = new MobAdImpl();

        status(sdk, app, "before init");
        createAll(sdk, activity, in, "before init");
        sdk.init(app, in.getProperty("channel"), in.getProperty("appName"), in.getProperty("appId"), true,
                () -> print("InitListener.onSuccess"));
        status(sdk, app, "after init");
        // Calls init again with the same arguments on an already initialised instance. The
        // listener's text flags any second callback, so the log shows whether a repeat init calls
        // back.
        sdk.init(app, in.getProperty("channel"), in.getProperty("appName"), in.getProperty("appId"), true,
                () -> print("InitListener.onSuccess (second init: must not appear)"));
        createAll(sdk, activity, in, "after init");
        sdk.destroy();
        status(sdk, app, "after destroy");
        createAll(sdk, activity, in, "after destroy");
        // Re-initialises the destroyed instance. The destroy on the last line ends the run with
        // the instance destroyed again.
        sdk.init(app, in.getProperty("channel"), in.getProperty("appName"), in.getProperty("appId"), true,
                () -> print("InitListener.onSuccess (init after destroy)"));
        status(sdk, app, "after init again");
        sdk.destroy();
    }

    private static void status(MobAdImpl sdk, Context app, String when) {
        InitResult result = sdk.getInitStatus(app);
        print("getInitStatus " + when + ": success=" + result.success + " message='" + result.message + "'");
    }

    private static void createAll(MobAdImpl sdk, Activity activity, Properties in, String when) {
        print("create* " + when + ":");
        // Every factory gets the same activity and the literal "1", with null for the remaining
        // object arguments, so only the returned type is observed.
        show("interstitial", sdk.createInterstitialAd(activity, "1", in.getProperty("pos.interstitial"), false, null, null));
        show("native", sdk.createNativeAd(activity, "1", in.getProperty("pos.native"), null));
        show("splash", sdk.createSplashAd(activity, "1", in.getProperty("pos.splash"), null, null));
        show("reward video", sdk.createRewardVideoAd(activity, "1", in.getProperty("pos.reward"), true, null));
        show("full screen", sdk.createFullScreenAd(activity, "1", in.getProperty("pos.fullscreen"), true, null));
        show("express", sdk.createExpressAd(activity, "1", in.getProperty("pos.express"), null, null));
        show("stream", sdk.createStreamAd(activity, "1", in.getProperty("pos.stream"), null, null));
        show("feed", sdk.createFeedAd(activity, null, "1", in.getProperty("pos.feed"), null));
        show("template", sdk.createAdTemplate(activity, "1", in.getProperty("pos.template"), 320, 180, null, null));
    }

    private static void show(String kind, Object ad) {
        // Prints only the simple class name, so a returned ad shows its concrete type and a null
        // return shows null.
        print("  " + kind + " -> " + (ad == null ? "null" : ad.getClass().getSimpleName()));
    }
}
