/*
 * Drives WebHandler through a WebExportClient limited to the ads app's package, and checks each
 * landing-page call by the activity it starts. nextWebCall waits for the next started activity,
 * asserts that it is the web activity, and reads the method id from the bridge call bundle. It
 * consumes the intent, so the following check sees the next one. With an activity at hand, calls
 * start the web activity directly; with only the Application, they go through a TransActivity
 * first. Bridge failures go to the error callback given to WebHandler.
 */
package com.ixtavio.mobad.adpresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.core.WebVideoShowCallback;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeWire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebHandlerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Lets the loop below hold calls that throw checked exceptions, which Runnable cannot.
     */
    interface WebCall {
        void run() throws Exception;
    }

    /** The landing-page call the activity started: its target and method id. */
    static Intent nextWebCall(Activity from, int methodId) throws Exception {
        // Peeks first, so the wait does not consume the intent; getNextStartedActivity then takes
        // it off the queue.
        StandInAdsApp.await(() -> null != shadowOf(from).peekNextStartedActivity());
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(AdsAppActivity.WEB_TARGET, started.getComponent().getClassName());
        assertEquals(methodId, BridgeWire.getMethodId(started.getBundleExtra(BridgeWire.EXTRA_CALL)));
        return started;
    }

    @Test
    public void opensTheLandingPageFromAnActivityOrThroughTheTransitActivity() throws Exception {
        Application app = StandInAdsApp.install();
        String session = StandInAdsApp.loadAd("feed", "Feed ad").getSessionId();
        WebExportClient client = new WebExportClient(app, null);
        client.setServerFilter(StandInAdsApp.SELECTOR);
        // Errors are logged with their message, and the final check expects none.
        WebHandler handler = new WebHandler(client, e -> events.add("error " + e.getMessage()));
        AdDataContext ad = new AdDataContext("feed", session, new AppExtraInfo(570000, ""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // A plain show starts method 1.
        handler.showWeb(host, ad, null);
        nextWebCall(host, 1);
        // With a video callback and 15000, the call is method 9. Building the web activity is what
        // makes "video start" reach the stub, and it is the only event expected.
        handler.showWebWithVideo(host, ad, null, new WebVideoShowCallback.WebVideoShowCallbackStub() {
            public void onVideoStart() { events.add("video start"); }
            public void onVideoEnd() { }
            public void onVideoPlaying(long playTime) { }
            public void onVideoPaused(long playTime) { }
            public void onVideoReplay() { }
            public void onVideoError(int code, String message) { }
            public void onVideoVolumeChanged(long volume) { }
        }, 15000);
        Robolectric.buildActivity(AdsAppActivity.class, nextWebCall(host, 9)).setup();
        // Without video the call is also method 9.
        handler.showWebNoVideo(host, ad, null);
        nextWebCall(host, 9);

        // No activity at hand: each call goes through its own transit activity, which closes on resume.
        WebCall[] calls = {() -> handler.pauseWeb(app, ad), () -> handler.resumeWeb(app, ad), () -> handler.destroyWeb(app, ad)};
        // pause, resume and destroy map to ids 3, 4 and 5. Each web call is started from the
        // transit activity, not from the Application, and that activity is already finishing after
        // setup.
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent transit = shadowOf(app).getNextStartedActivity();
            assertEquals(TransActivity.class.getName(), transit.getComponent().getClassName());
            ActivityController<TransActivity> controller = Robolectric.buildActivity(TransActivity.class, transit).setup();
            nextWebCall(controller.get(), 3 + i);
            assertTrue(controller.get().isFinishing());
        }
        assertEquals(List.of("video start"), events);
    }

    @Test
    public void handsBridgeErrorsToTheRouter() throws Exception {
        Application app = StandInAdsApp.install();
        WebExportClient client = new WebExportClient(app, null);
        // A filter returning null leaves no target, so the dispatch fails with
        // BridgeDispatchException. WebHandler passes that exception to its callback rather than
        // letting it propagate.
        client.setServerFilter((context, targets) -> null);
        new WebHandler(client, e -> events.add(e.getClass().getSimpleName())).showWeb(
                Robolectric.buildActivity(Activity.class).setup().get(), new AdDataContext("feed", "s", null), null);
        assertEquals(List.of(BridgeDispatchException.class.getSimpleName()), events);
    }
}
