/*
 * Checks the intent VideoActivityLauncher builds to start VideoActivity: the extras it carries,
 * the flags it sets, and when it refuses to launch. From an activity, the intent carries the
 * host's fullscreen state as screenMode and the show callback's binder. From a plain context, it
 * adds FLAG_ACTIVITY_NEW_TASK and carries the web callback's binder instead. A null activity, or a
 * package manager without VideoActivity, makes the launch return false and start nothing.
 */
package com.ixtavio.mobad;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;

import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.callback.AdShowCallback;
import com.ixtavio.mobad.model.utils.AdHelper;
import com.ixtavio.mobad.web.WebShowCallback;
import com.ixtavio.mobad.web.WebShowController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityLauncherTest {

    private final VideoActivityLauncher launcher = new VideoActivityLauncher();
    private final AdHelper.AdHelperData data = new AdHelper.AdHelperData();
    private final IBinder showBinder = new Binder();
    /**
     * A lambda for the callback's single method that yields showBinder, so the test can check that
     * this exact binder arrives in the intent.
     */
    private final AdShowCallback showCallback = () -> showBinder;

    @Test
    public void launchesTheVideoActivityWithTheAdExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fullscreen flag set here is what both the screenMode extra and the video activity's
        // own window flag are checked against below.
        host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 150 and 2 come back as the bidPrice and actionType extras, which pins the order in which
        // the launcher maps its arguments.
        assertTrue(launcher.launchVideoFromActivity(host, data, 150, 2, showCallback));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra("adHelpData"));
        assertEquals(2, intent.getIntExtra("actionType", 0));
        assertEquals(150, intent.getIntExtra("bidPrice", 0));
        assertTrue(intent.getBooleanExtra("screenMode", false));
        assertSame(showBinder, intent.getExtras().getBinder("adShowCallback"));

        // Starting VideoActivity from that same intent shows that it copies the fullscreen mode
        // into its own window.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void launchFromAContextStartsANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        WebShowCallback web = new WebShowCallback.Stub() {
            @Override
            public void setController(WebShowController controller) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onReport(Map map) {
            }
        };
        // Launching from the Application needs NEW_TASK because there is no activity task to join.
        // With false as the third argument and a null show callback, the intent carries only the
        // web callback's binder and no screenMode extra.
        launcher.launchVideoFromContext(app, data, false, 90, null, web, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertSame(web.asBinder(), intent.getExtras().getBinder("webShowCallback"));
        assertNull(intent.getExtras().getBinder("adShowCallback"));
        assertFalse(intent.hasExtra("screenMode"));
    }

    @Test
    public void refusesWithoutTheActivityInTheManifest() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null host is refused before any manifest check, and nothing is started.
        assertFalse(launcher.launchVideoFromActivity(null, data, 1, 1, showCallback));
        // Removing VideoActivity from the shadow package manager makes canLaunchVideo false, and
        // launchVideoFromActivity then returns false as well.
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, VideoActivity.class));
        assertFalse(launcher.canLaunchVideo(host));
        assertFalse(launcher.launchVideoFromActivity(host, data, 1, 1, showCallback));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
