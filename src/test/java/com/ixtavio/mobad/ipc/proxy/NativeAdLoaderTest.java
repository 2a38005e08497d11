package com.ixtavio.mobad.ipc.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.web.WebVideoShowCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native advance ads as the SDK loads them from the (stand-in) ads app: the loader, its items and
 * their binding, and the video callback proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * These are fixed ad parameters, passed unchanged to every loader; no test varies them.
     */
    static final AdParams PARAMS = new AdParams() {
        public boolean getChannel() { return true; }
        public long getSubChannel() { return 5000; }
        public boolean getUserData() { return false; }
        public int getParam(int kind) { return 0; }
        public String getToken() { return "token"; }
        public AppConfig getAppConfig() { return null; }
        public android.os.Bundle getInitParams() { return null; }
        public void setContainerSize(int width, int height) { }
    };

    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because onAdsLoaded assigns the list on another thread while await polls it on the
     * test thread.
     */
    private volatile List<NativeAdItem> items;
    private Application app;

    @Before
    public void setUp() {
        app = StandInAdsApp.install();
    }

    private NativeAdLoader loader(String posId) {
        // The context supplier returns the installed application. That is why the landing page
        // later starts from the application and not from an activity.
        return new NativeAdLoader(() -> app, new NativeAdConfig(new NativeAdConfig.Listener() {
            public void onAdsLoaded(List<NativeAdItem> loaded) { items = loaded; events.add("loaded " + loaded.size()); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
        }), posId, StandInAdsApp.SELECTOR, null, new BiddingReporter("mobad"), PARAMS, null);
    }

    private NativeAdItem loadOne(String posId, int specialId) throws Exception {
        AdsAppService.stock(posId, 0, "Ad of " + posId);
        AdsAppService.style(posId, 0, specialId);
        // load returns true once the request has been sent; the result still arrives later through
        // the listener.
        assertTrue(loader(posId).load("r-" + posId));
        StandInAdsApp.await(() -> null != items);
        return items.get(0);
    }

    @Test
    public void loadsItemsAndBindsTheirViewsThroughTheAdsApp() throws Exception {
        AdsAppService.stock("native", 0, "First", "Second");
        loader("native").load("r1");
        StandInAdsApp.await(() -> !events.isEmpty());
        assertEquals(List.of("loaded 2"), events);
        NativeAdItem item = items.get(0);
        assertEquals("First", item.getTitle());
        assertEquals("About First", item.getDesc());
        assertEquals("https://127.0.0.1/files/First.png", item.getImageList().get(0).getUrl());
        assertEquals("Open", item.getButtonText());
        assertEquals(0, item.getAdStyle());
        assertTrue(AdsAppService.calls().stream().anyMatch(c -> c.startsWith("10:")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        Button creative = new Button(activity);
        container.addView(creative);
        item.setAdInteraction(new AdInteraction() {
            public void onClick(int area) { events.add("click " + area); }
            public void onExposure() { events.add("exposure"); }
            public void onError(int code, String msg) { events.add("error " + code); }
        });
        // The list of click views is empty and the creative list holds only the button, so a click
        // on the button is reported with area 1.
        item.bindAdToView(activity, container, new BindParams(), List.of(), List.of(creative));
        activity.setContentView(container);
        // A call starting with "12:" followed by the position, 2056 and the session id "r1-s0" is
        // awaited after the container is attached; the exposure event is checked afterwards.
        StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.startsWith("12:native,2056,r1-s0,")));
        // The click leads to a call with the same fields under the prefix "15:", and onClick
        // reports area 1.
        creative.performClick();
        StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.startsWith("15:native,2056,r1-s0,")));
        assertEquals(List.of("loaded 2", "exposure", "click 1"), events);
        // The landing page opens in the ads app, through the transit activity (the ad's context is the application).
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TransActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void failsWithTheAdsAppsCodeOrMinusOneForDataWithNoAd() throws Exception {
        loader("none").load("r2");
        // An empty answer for "empty" reaches the loader as data without an ad, and the loader
        // fails it with -1 and "unknown error.".
        AdsAppService.emptyAnswer("empty");
        loader("empty").load("r3");
        // The two loads can finish in either order, so the checks use contains instead of
        // comparing the list.
        StandInAdsApp.await(() -> events.size() == 2);
        assertTrue(events.contains("failed " + AdsAppService.NO_FILL + " no ad"));
        assertTrue(events.contains("failed -1 unknown error."));
    }

    @Test
    public void anItemIsValidForItsShowIntervalAfterLoad() throws Exception {
        NativeAdItem item = loadOne("valid", 0);
        // The stand-in gives a show interval of 30 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        // The window is inclusive: the item is still valid at exactly 30 minutes and stops being
        // valid one second later.
        assertTrue(item.isAdValid());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(item.isAdValid());
    }

    @Test
    public void theCreativeTypeFollowsTheSpecialId() throws Exception {
        NativeAdItem video = loadOne("video", 60);
        // Special id 60 gives style 13 and an empty image list, 1 gives style 6, and an id such as
        // 99 gives style 0.
        assertEquals(13, video.getAdStyle());
        assertTrue(video.getImageList().isEmpty());
        // Clearing items makes the next loadOne wait for its own list instead of returning the
        // previous item.
        items = null;
        assertEquals(6, loadOne("big", 1).getAdStyle());
        items = null;
        assertEquals(0, loadOne("other", 99).getAdStyle());
    }

    @Test
    public void theCallbackProxyRepostsTheSevenVideoEventsInOrderOnTheTaskThread() throws Exception {
        final List<String> seen = new CopyOnWriteArrayList<>();
        WebVideoShowCallback target = new WebVideoShowCallback.Stub() {
            private void on(String event) { seen.add(event + "@" + Thread.currentThread().getName()); }
            public void onPlay() { on("play"); }
            public void onPause() { on("pause"); }
            public void onProgress(long progress) { on("progress " + progress); }
            public void onDuration(long duration) { on("duration " + duration); }
            public void onComplete() { on("complete"); }
            public void onError(int what, String extra) { on("error " + what + " " + extra); }
            public void onSeek(long seek) { on("seek " + seek); }
        };
        // Each method called on the proxy is reposted to the target, on the thread named
        // "mobad-task", in the order the calls were made.
        WebVideoShowCallback proxy = new CallbackProxy(target);
        proxy.onPlay();
        proxy.onDuration(9000);
        proxy.onProgress(3000);
        proxy.onSeek(6000);
        proxy.onPause();
        proxy.onError(2, "decode");
        proxy.onComplete();
        // The proxy delivers asynchronously, so the test waits for all seven events before
        // checking their order and thread names.
        StandInAdsApp.await(() -> seen.size() == 7);
        assertEquals(List.of("play@mobad-task", "duration 9000@mobad-task", "progress 3000@mobad-task", "seek 6000@mobad-task",
                "pause@mobad-task", "error 2 decode@mobad-task", "complete@mobad-task"), seen);
    }
}
