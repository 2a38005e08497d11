package com.ixtavio.mobad.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.adpresenter.TemplateListenerWrapper;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.process.bridge.provider.BridgeWire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The container as the banner and native renderers join it: the ads app's client, a WebHandler and
 * the listener wrapper, rendering a template of the stand-in ads app.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateContainerViewTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final RemoteRenderView.RenderListener recorder = new RemoteRenderView.RenderListener() {
        public void onRenderReady() { events.add("ready"); }
        public void onShow() { events.add("show"); }
        public void onFeedBack() { events.add("feedback"); }
        public void onShowFail(int code, String message) { events.add("fail " + code); }
        public void onClick() { events.add("click"); }
        public void onClose() { events.add("close"); }
    };

    @Test
    public void rendersTheAdsAppTemplateSizedToItAndForwardsItsEvents() throws Exception {
        StandInAdsApp.install();
        String session = StandInAdsApp.loadAd("banner", "Banner ad").getSessionId();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        WebExportClient web = new WebExportClient(activity, null);
        web.setServerFilter(StandInAdsApp.SELECTOR);
        TemplateContainerView view = new TemplateContainerView(activity, AdDispatcher.getInstance().getServerClient(),
                new WebHandler(web, null), new TemplateListenerWrapper(recorder));
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // No render has happened yet, so with WRAP_CONTENT the container starts at height 0.
        assertEquals(0, view.getHeight());

        // Callers pass (posId, sessionId).
        view.renderTemplate("banner", session, new AppExtraInfo(570000, ""));
        framesUntil(() -> events.contains("ready") && view.getHeight() > 0);
        int height = view.getHeight();
        // The first render asks at height 0; the surface's reported height sizes the container, which renders again at it.
        framesUntil(() -> AdsAppService.calls().stream().anyMatch(c -> c.matches("5:.*,banner," + session + ",.*," + view.getWidth() + "," + height + ",.*")));
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        // SurfaceView keeps its attached surface package in a private field, read here through
        // reflection; a non-null value means a surface package was attached to this view.
        Field childPackage = SurfaceView.class.getDeclaredField("mSurfacePackage");
        childPackage.setAccessible(true);
        assertNotNull(childPackage.get(surface));

        for (String event : new String[]{"show", "click", "feedback", "close"}) {
            AdsAppService.templateEvent(session, event);
            StandInAdsApp.advance(10);
        }
        assertEquals(List.of("ready", "show", "click", "feedback", "close"), events);

        // Landing pages the template asks for open in the ads app's WebExportActivity.
        String[][] pages = {{"web", "1"}, {"webNoVideo", "9"}, {"webPause", "3"}, {"webResume", "4"}, {"webDestroy", "5"}};
        for (String[] page : pages) {
            assertTrue(AdsAppService.templateEvent(session, page[0]));
            // The start happens asynchronously, so the test waits until an intent is queued on the
            // activity before taking it.
            StandInAdsApp.await(() -> null != shadowOf(activity).peekNextStartedActivity());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdsAppActivity.WEB_TARGET, started.getComponent().getClassName());
            assertEquals(page[1], String.valueOf(BridgeWire.getMethodId(started.getBundleExtra(BridgeWire.EXTRA_CALL))));
        }

        // Focus is read when the report runs: wait for each before the next change.
        controller.windowFocusChanged(false);
        // Losing focus leads to one recorded call with the session and "tpl-" plus the session,
        // and regaining focus leads to another; the test waits for each in turn.
        StandInAdsApp.await(() -> AdsAppService.calls().contains("8:" + session + ",tpl-" + session));
        controller.windowFocusChanged(true);
        StandInAdsApp.await(() -> AdsAppService.calls().contains("9:" + session + ",tpl-" + session));
        view.destroy();
        // Destroy leads to two calls, one with both ids and one with the session alone;
        // containsAll ignores their order.
        StandInAdsApp.await(() -> AdsAppService.calls().containsAll(List.of("7:" + session + ",tpl-" + session, "6:" + session)));
        StandInAdsApp.advance(100);
    }

    /** Waits, letting frames (layout passes) run. */
    static void framesUntil(Callable<Boolean> condition) throws Exception {
        // Each poll first moves the clock 16 ms, about one frame, so that layout passes run
        // between checks of the condition.
        StandInAdsApp.await(() -> {
            StandInAdsApp.advance(16);
            return condition.call();
        });
    }

    @Test
    public void reportsAShowFailureForASessionTheAdsAppDoesNotHold() throws Exception {
        StandInAdsApp.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateContainerView view = new TemplateContainerView(activity, AdDispatcher.getInstance().getServerClient(),
                null, new TemplateListenerWrapper(recorder));
        activity.setContentView(view);
        view.renderTemplate("banner", "gone", new AppExtraInfo(570000, ""));
        StandInAdsApp.await(() -> !events.isEmpty());
        assertEquals(List.of("fail " + AdsAppActivity.NOT_FOUND), events);
    }
}
