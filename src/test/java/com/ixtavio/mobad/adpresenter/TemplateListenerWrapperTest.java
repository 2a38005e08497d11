/*
 * Checks TemplateListenerWrapper, which sits between a remote template view and a RenderListener.
 * The recorder logs each event it receives, together with whether it ran on the main looper. The
 * first test renders a template for an ad loaded from the ads app, fires a fixed event sequence
 * from another thread, and expects only the events the wrapper's ordering lets through. The second
 * test calls wrappers directly to show that a failure before render is passed on and that nothing
 * is passed after reset.
 */
package com.ixtavio.mobad.adpresenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.web.RemoteRenderView;
import com.ixtavio.mobad.core.web.TemplateContainerView;
import com.ixtavio.mobad.entry.AdDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TemplateListenerWrapperTest {
    /**
     * The two lists grow together, gaining one entry each for every delivered event.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Boolean> onMain = new CopyOnWriteArrayList<>();

    private final RemoteRenderView.RenderListener recorder = new RemoteRenderView.RenderListener() {
        private void add(String event) {
            events.add(event);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }
        public void onRenderReady() { add("ready"); }
        public void onShow() { add("show"); }
        public void onFeedBack() { add("feedback"); }
        public void onShowFail(int code, String message) { add("fail " + code); }
        public void onClick() { add("click"); }
        public void onClose() { add("close"); }
    };

    @Test
    public void passesTheRemoteEventsInStateOrderOnTheMainThread() throws Exception {
        StandInAdsApp.install();
        String session = StandInAdsApp.loadAd("native", "Native ad").getSessionId();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateContainerView view = new TemplateContainerView(activity, AdDispatcher.getInstance().getServerClient(),
                null, new TemplateListenerWrapper(recorder));
        activity.setContentView(view);
        // Rendering is asynchronous; await keeps idling the main looper until "ready" arrives,
        // before any other event is sent.
        view.renderTemplate("native", session, new AppExtraInfo(570000, ""));
        StandInAdsApp.await(() -> events.contains("ready"));

        // The ads app calls from its binder threads; out-of-order events are dropped.
        ExecutorService binder = Executors.newSingleThreadExecutor();
        // Trace: the click and close before any show are dropped, and the first show passes while
        // the second is dropped as a repeat. Both clicks pass, showFail after show is dropped,
        // close passes, and the click and show after close are dropped. The result is ready, show,
        // click, click, close.
        for (String event : new String[]{"click", "close", "show", "show", "click", "click", "showFail", "close", "click", "show"}) {
            // Each event is raised on the executor thread and waited for there. advance then runs
            // what the wrapper posted, so events reach the recorder one at a time, in order.
            binder.submit(() -> AdsAppService.templateEvent(session, event)).get();
            StandInAdsApp.advance(10);
        }
        assertEquals(List.of("ready", "show", "click", "click", "close"), events);
        // One true for each delivered event: none arrived on the executor thread.
        assertEquals(List.of(true, true, true, true, true), onMain);
        view.destroy();
        // Destroying the view leads to a recorded call of "6:" plus the session. The extra 100 ms
        // lets any trailing posts run inside this test.
        StandInAdsApp.await(() -> AdsAppService.calls().contains("6:" + session));
        StandInAdsApp.advance(100);
    }

    @Test
    public void showFailsOnlyBeforeRenderAndDropsAllAfterReset() {
        TemplateListenerWrapper failed = new TemplateListenerWrapper(recorder);
        // Across both wrappers, the failure and only one "ready" reach the recorder; no show or
        // feedback does.
        failed.onShowFail(7, "no surface");
        failed.onRenderReady();
        failed.onShow();
        StandInAdsApp.advance(10);
        TemplateListenerWrapper reset = new TemplateListenerWrapper(recorder);
        reset.onRenderReady();
        StandInAdsApp.advance(10);
        // After reset, the show and feedback that follow are both dropped.
        reset.reset();
        reset.onShow();
        reset.onFeedBack();
        StandInAdsApp.advance(10);
        assertEquals(List.of("fail 7", "ready"), events);
    }
}
