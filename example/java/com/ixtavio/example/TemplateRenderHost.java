/*
 * Renders one ad template from the ads app AdsAppService inside a container view and replays that
 * app's events against it. run registers the app's service and web activity with Robolectric, then
 * points AdDispatcher and the web client at that package through one selector. It loads an ad to
 * get a session id, renders the template for it, sends each configured event and catches the
 * landing-page intents they start. It then destroys the container and prints the numbered calls
 * the ads app logged. Every wait goes through waitFor, which pumps the main looper because all
 * callbacks arrive there.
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
import android.widget.FrameLayout;

import com.ixtavio.ads.standin.AdsAppActivity;
import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.adpresenter.TemplateListenerWrapper;
import com.ixtavio.mobad.adpresenter.WebHandler;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.core.web.RemoteRenderView;
import com.ixtavio.mobad.core.web.TemplateContainerView;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.provider.BridgeWire;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The host's part for remote-rendered templates: the stand-in ads app (stubs/) draws an ad's
 * template into the host's container, the container's listener prints what the ads app reports,
 * and the landing page the template asks for opens, pauses and closes in the ads app's web
 * activity. The trust check refuses the stand-in, so the host starts behind it, at AdDispatcher
 * with its own selector (as AdsAppHost does).
 */
class TemplateRenderHost {

    /**
     * Reads the appId, render.pos, render.title and render.events properties.
     */
    static void run(Properties in) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installAdsApp(app);
        // Picks the first offered target whose package is AdsAppService.PACKAGE and returns null
        // when none is, so targets from other packages are never chosen.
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
        AdDispatcher.getInstance().init(app, init, standIn, null, e -> print("  bridge error: " + e.getMessage()));
        String pos = in.getProperty("render.pos");
        // Stocks the ads app with a template for this position before load fetches an ad for the
        // same position.
        AdsAppService.stock(pos, 0, in.getProperty("render.title"));
        // On a failed load the session is the text "none (code message)", and the steps below
        // still run with it.
        String session = load(app, pos);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebExportClient web = new WebExportClient(activity, null);
        // Gives the web client the same selector as the dispatcher, so landing-page calls go to
        // the same package.
        web.setServerFilter(standIn);
        TemplateContainerView container = new TemplateContainerView(activity, AdDispatcher.getInstance().getServerClient(),
                new WebHandler(web, e -> print("  landing page error: " + e.getMessage())), new TemplateListenerWrapper(new RemoteRenderView.RenderListener() {
            public void onRenderReady() { print("    listener: rendered"); }
            public void onShow() { print("    listener: shown"); }
            public void onFeedBack() { print("    listener: feedback"); }
            public void onShowFail(int code, String message) { print("    listener: show failed " + code + " " + message); }
            public void onClick() { print("    listener: clicked"); }
            public void onClose() { print("    listener: closed"); }
        }));
        FrameLayout root = new FrameLayout(activity);
        // Height is WRAP_CONTENT, so it stays 0 until the rendered template gives the container a
        // size, which the wait below checks.
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);

        print("remote template for position " + pos + ", session " + session + ":");
        container.renderTemplate(pos, session, new AppExtraInfo(570000, ""));
        // waitFor gives up silently, so the size printed next can read 0 when the template never
        // arrives.
        waitFor(() -> container.getHeight() > 0);
        print("  container sized to the ads app's template: " + container.getWidth() + "x" + container.getHeight());
        // Each comma-separated name is one round; for example "show,webopen" sends two events, and
        // only the second waits for a started activity.
        for (String event : in.getProperty("render.events").split(",")) {
            print("  ads app sends " + event + ":");
            boolean answer = AdsAppService.templateEvent(session, event);
            if (event.startsWith("web")) {
                // peek leaves the intent queued and the next line pops it, so each web event reads
                // only the intent it caused.
                waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());
                Intent page = shadowOf(activity).getNextStartedActivity();
                print("    landing page call " + BridgeWire.getMethodId(page.getBundleExtra(BridgeWire.EXTRA_CALL))
                        + " to " + page.getComponent().getClassName() + " (answered " + answer + ")");
            }
            // The condition is already true, so this idles one 16 ms frame and lets the container
            // handle the event before the next one is sent.
            waitFor(() -> true);
        }
        container.destroy();
        // Waits until the ads app's call log holds the entry "6:" followed by this session, which
        // shows the destroy reached it.
        waitFor(() -> AdsAppService.calls().contains("6:" + session));
        for (String call : AdsAppService.calls()) {
            // The whole entry must match, so "6:abc" is printed while "2:abc" and "10:abc" are
            // dropped.
            if (call.matches("[5-9]:.*")) {
                // Replaces identity strings such as "com.ixtavio.x.Y@1f2e" with <obj>, so the
                // output does not change with hash codes.
                print("  ads app got " + call.replaceAll("com\\.ixtavio\\.[\\w.$]+@\\w+", "<obj>"));
            }
        }
    }

    /** Puts the stand-in ads app on the emulated device: its server service and its web activity. */
    private static void installAdsApp(Application app) {
        // Without these registrations the package manager resolves neither the service nor the web
        // activity.
        ComponentName server = new ComponentName(AdsAppService.PACKAGE, AdsAppService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(server);
        shadowOf(app.getPackageManager()).addIntentFilterForService(server, new IntentFilter(AdsAppService.ACTION));
        // bindService for this exact intent returns the binder of a service instance Robolectric
        // created and started.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(AdsAppService.ACTION).setComponent(server),
                server, Robolectric.setupService(AdsAppService.class).onBind(null));
        ComponentName page = new ComponentName(AdsAppService.PACKAGE, AdsAppActivity.WEB_TARGET);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        // The filter lets a started intent carrying WEB_ACTION resolve to the ads app's web
        // activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, new IntentFilter(AdsAppActivity.WEB_ACTION));
    }

    private static String load(Application app, String pos) throws Exception {
        // Exactly one of the two callbacks adds one entry, so the queue doubles as a result
        // holder.
        BlockingQueue<String> session = new LinkedBlockingQueue<>();
        new AdLoader(app, null, pos).fetchVideoAd(new AdRequest("req-" + pos, pos, 1, 0, true, 3000, false, 0,
                new AppExtraInfo(570000, "")), new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(AdResponse response, AdData data) {
                session.add(response.getSessionId());
            }

            @Override
            public void onLoadFail(int code, String errMsg) {
                session.add("none (" + code + " " + errMsg + ")");
            }
        });
        waitFor(() -> !session.isEmpty());
        // take blocks if neither callback came during the wait.
        return session.take();
    }

    /** Lets the main thread run frames until the condition holds (5 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 16 ms, so 300 rounds cover 4.8 s of looper time. The
        // 10 ms real sleep gives work on other threads time to post back.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
