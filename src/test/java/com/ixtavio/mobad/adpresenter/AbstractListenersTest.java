/*
 * Runs subclasses of AbstractAdListener and AbstractWebListener against the ads app's activities.
 * An AdState lambda reads the mutable state field, so a test can switch state between steps. Every
 * event reaching the overridden dispatch methods is logged by add, and the final assertion
 * compares the whole ordered log. A dropped, duplicated or off-thread event therefore fails the
 * test. The third test needs no ads app: it queues events and then changes the state before idling
 * the looper.
 */
package com.ixtavio.mobad.adpresenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.base.AdState;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.AdShowActivityClient;
import com.ixtavio.mobad.core.ShowInvoker;
import com.ixtavio.mobad.core.WebExportClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The show and landing-page listeners an ad hands the ads app's activities, filtered by the ad's
 * state (3 showing, 5 destroyed) and delivered on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractListenersTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Read through adState on every check, so an assignment between steps changes what the
     * listeners accept from then on.
     */
    private int state = 3;
    private final AdState adState = () -> state;

    private void add(String event) {
        // An event delivered off the main looper gets a suffix, so the exact-list assertions also
        // prove that delivery happens on the main thread.
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    @Test
    public void showActivityCallbacksPassByAdState() throws Exception {
        StandInAdsApp.install();
        String session = StandInAdsApp.loadAd("reward", "Reward ad").getSessionId();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The client starts the ads app's activities from host. setServerFilter limits it to the
        // package SELECTOR accepts.
        AdShowActivityClient client = new AdShowActivityClient(host, null);
        client.setServerFilter(StandInAdsApp.SELECTOR);
        AbstractAdListener listener = new AbstractAdListener(adState, "test") {
            void dispatchShow(ShowInvoker invoker, String msg) { add("show " + msg); }
            void dispatchShowFail(int code, String msg) { add("fail " + code); }
            void dispatchClose() { add("close"); }
            void dispatchClick(boolean isReClick) { add(isReClick ? "click again" : "click"); }
        };

        // Building the AdsAppActivity from the intent this starts is what delivers the show event,
        // carrying the loaded session.
        client.showInteractiveAd(host, "a1", session, 1, false, null, listener, null);
        ActivityController<AdsAppActivity> shown = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ViewGroup content = shown.get().findViewById(android.R.id.content);
        // Two clicks while the state is 3 arrive as "click" and then "click again".
        content.getChildAt(0).performClick();
        content.getChildAt(0).performClick();
        // Under state 2, the third click never reaches the log.
        state = 2;
        content.getChildAt(0).performClick();
        shown.destroy();
        // The state goes back to 3 before the looper next runs. The third test shows that queued
        // events are checked against the state at the moment they run.
        state = 3;
        // An unknown session makes the ads app report a failure, which is logged with NOT_FOUND as
        // its code.
        client.showAd(host, "a1", "unknown", 1, false, null, listener, null);
        Robolectric.buildActivity(AdsAppActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // With state 5, a whole show-and-destroy round for the real session adds nothing to the
        // log.
        state = 5;
        client.showAd(host, "a1", session, 1, false, null, listener, null);
        Robolectric.buildActivity(AdsAppActivity.class, shadowOf(host).getNextStartedActivity()).setup().destroy();
        // Runs the main-looper tasks still due before the log is compared.
        StandInAdsApp.advance(10);
        assertEquals(List.of("show " + session, "click", "click again", "close", "fail " + AdsAppActivity.NOT_FOUND), events);
    }

    @Test
    public void landingPageCallbacksPassUntilTheAdIsDestroyed() throws Exception {
        StandInAdsApp.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebExportClient client = new WebExportClient(host, null);
        client.setServerFilter(StandInAdsApp.SELECTOR);
        WebHandler handler = new WebHandler(client, null);
        AbstractWebListener listener = new AbstractWebListener(adState, "test") {
            void handleWebShow(ShowInvoker invoker) { add("web show"); }
            void handleWebClose() { add("web close"); }
        };
        AdDataContext ad = new AdDataContext("feed", "s1", null);
        // Unlike the click in the first test, landing-page events still pass at state 2.
        state = 2;
        handler.resumeWeb(host, ad, listener);
        // nextWebCall expects method id 7 for resume and 8 for destroy. Building the web activity
        // from each intent is what leads to the show and close events.
        Robolectric.buildActivity(AdsAppActivity.class, WebHandlerTest.nextWebCall(host, 7)).setup();
        handler.destroyWeb(host, ad, listener);
        Robolectric.buildActivity(AdsAppActivity.class, WebHandlerTest.nextWebCall(host, 8)).setup();
        StandInAdsApp.advance(10);
        state = 5;
        // After the state changes to 5, the same resume produces no third entry.
        handler.resumeWeb(host, ad, listener);
        Robolectric.buildActivity(AdsAppActivity.class, WebHandlerTest.nextWebCall(host, 7)).setup();
        StandInAdsApp.advance(10);
        assertEquals(List.of("web show", "web close"), events);
    }

    @Test
    public void eventsQueuedBeforeTheAdIsDestroyedAreDropped() throws Exception {
        AbstractWebListener web = new AbstractWebListener(adState, "test") {
            void handleWebShow(ShowInvoker invoker) { add("web show"); }
            void handleWebClose() { add("web close"); }
        };
        AbstractAdListener ad = new AbstractAdListener(adState, "test") {
            void dispatchShow(ShowInvoker invoker, String msg) { add("show"); }
            void dispatchShowFail(int code, String msg) { add("fail"); }
            void dispatchClose() { add("close"); }
            void dispatchClick(boolean isReClick) { add("click"); }
        };
        // Both calls post to the main looper instead of dispatching at once. The state becomes 5
        // before idle runs them, so both are dropped and the log stays empty.
        web.onWebShow(null);
        ad.onAdClick();
        state = 5;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }
}
