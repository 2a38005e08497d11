/*
 * Registers the ads app's service and its two activities with Robolectric's package manager, binds
 * the service's binder to bind requests for its action, and initialises AdDispatcher with SELECTOR
 * so that dispatches reach that package. install must run before loadAd, because loadAd goes
 * through the dispatcher that install set up. loadAd stocks one ad in the service and runs the
 * load on a separate thread. await and advance then drive the main looper, so callbacks posted
 * there run while a test waits for its result.
 */
package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Installs the stand-in ads app (stubs/) under Robolectric and points AdDispatcher at it with the
 * tests' own selector: everything here runs behind AdsManager's trust check, which refuses it.
 */
public final class StandInAdsApp {

    /** Accepts only the stand-in's package. */
    public static final TargetSelector SELECTOR = new TargetSelector() {
        @Override
        public TargetInfo select(android.content.Context context, List<TargetInfo> infoList) {
            // Returns the first entry in list order whose package name equals
            // AdsAppService.PACKAGE. With no match, or with an empty list, it returns null.
            for (TargetInfo info : infoList) {
                if (AdsAppService.PACKAGE.equals(info.getPackageName())) {
                    return info;
                }
            }
            return null;
        }
    };

    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the service's static state on every install, so each test sees only the ads and
        // calls it produces itself.
        AdsAppService.reset();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName server = new ComponentName(AdsAppService.PACKAGE, AdsAppService.class.getName());
        pm.addServiceIfNotPresent(server);
        pm.addIntentFilterForService(server, new IntentFilter(AdsAppService.ACTION));
        // Any bindService for an intent with this action and component gets the binder of one
        // freshly set-up service. onBind is called once here with a null intent, so every bind in
        // the test shares that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdsAppService.ACTION).setComponent(server), server,
                Robolectric.setupService(AdsAppService.class).onBind(null));
        // Registers the show and web activities of the package, each with its own action, so that
        // intents built for those actions resolve to them.
        for (String[] activity : new String[][]{{AdsAppActivity.SHOW_TARGET, AdsAppActivity.SHOW_ACTION},
                {AdsAppActivity.WEB_TARGET, AdsAppActivity.WEB_ACTION}}) {
            ComponentName name = new ComponentName(AdsAppService.PACKAGE, activity[0]);
            pm.addActivityIfNotPresent(name);
            pm.addIntentFilterForActivity(name, new IntentFilter(activity[1]));
        }
        Bundle init = new Bundle();
        init.putString("appId", "30123456");
        // Passing SELECTOR makes the dispatcher pick the registered package out of the targets it
        // finds.
        AdDispatcher.getInstance().init(app, init, SELECTOR, null, null);
        return app;
    }

    /** Stocks the position with one ad and loads it through AdDispatcher (id 17): the ad's data. */
    public static AdData loadAd(String posId, String title) throws Exception {
        AdsAppService.stock(posId, 0, title);
        // A one-slot array lets the listener write the result back. It stays null if onLoadSuccess
        // has not run by the time get() returns, for example when the load fails.
        final AdData[] loaded = new AdData[1];
        // The load runs on its own single thread, not on the main looper, and get() blocks until
        // that submitted task has finished.
        Executors.newSingleThreadExecutor().submit(() -> AdDispatcher.getInstance().loadVideoAd(
                new AdRequest("r-" + posId, posId, 1, 0, true, 0, false, 0, null), new AdLoader.AdLoadListener() {
                    public void onLoadSuccess(AdResponse response, AdData data) { loaded[0] = data; }
                    public void onLoadFail(int code, String errMsg) { }
                })).get();
        return loaded[0];
    }

    /** Waits (up to 5 s) until the condition holds, running the main looper's due tasks meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper before sleeping, so work posted to it from other
        // threads gets to run and can make the condition true.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, since the last round may have made the condition true.
        if (!condition.call()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks that fall due, which
     * reaches delayed posts. Unlike await, it never sleeps or polls.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
