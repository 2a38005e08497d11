package com.ixtavio.mobad.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AdShowActivityClientTest {

    private final List<String> events = new CopyOnWriteArrayList<>();

    private final AddShowCallback.Stub callback = new AddShowCallback.Stub() {
        public void onShowWithInvoker(ShowInvoker invoker, String msg) { events.add("invoker " + msg + " " + (invoker != null)); }
        public void onShowError(int code, String msg) { events.add("error " + code); }
        public void onClose() { events.add("close"); }
        public void onAdClick() { events.add("click"); }
        public void onReward() { events.add("reward"); }
        public void onProcessStart() { events.add("start"); }
        public void onProcessComplete() { events.add("complete"); }
        public void onProcessError(String msg) { events.add("error"); }
        public void onProcessClose(long progress) { events.add("process close"); }
    };

    /** Starts the call's activity as the ads app would get it, and returns its controller. */
    private ActivityController<AdsAppActivity> startedBy(Activity host) {
        // Takes the intent that the last show call started from the host, and removes it from the
        // host's queue.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdsAppService.PACKAGE, started.getComponent().getPackageName());
        assertEquals(AdsAppActivity.SHOW_TARGET, started.getComponent().getClassName());
        return Robolectric.buildActivity(AdsAppActivity.class, started).setup();
    }

    @Test
    public void showsTheLoadedAdInTheAdsAppAndHearsItsCallbacks() throws Exception {
        StandInAdsApp.install();
        AdsAppService.stock("reward", 0, "Reward ad");
        Executors.newSingleThreadExecutor().submit(() -> AdDispatcher.getInstance().loadVideoAd(
                new AdRequest("r1", "reward", 1, 0, true, 0, false, 0, null), new AdLoader.AdLoadListener() {
                    public void onLoadSuccess(AdResponse response, AdData data) { events.add("loaded " + response.getSessionId()); }
                    public void onLoadFail(int code, String errMsg) { events.add("failed " + code); }
                })).get();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdShowActivityClient client = new AdShowActivityClient(host, null);
        client.setServerFilter(StandInAdsApp.SELECTOR);

        client.showAd(host, "a1", "r1-s0", 1, false, null, callback, null);
        // Destroying the ads app's activity is what makes the callback hear "close".
        startedBy(host).destroy();
        // The interactive show reports a non-null invoker and the plain show above a null one,
        // recorded as "true" and "false".
        client.showInteractiveAd(host, "a1", "r1-s0", 1, true, null, callback, null);
        startedBy(host);
        client.showAd(host, "a1", "unknown", 1, false, null, callback, null);
        startedBy(host);

        assertEquals(List.of("loaded r1-s0", "invoker r1-s0 false", "close", "invoker r1-s0 true", "error " + AdsAppActivity.NOT_FOUND), events);
    }
}
