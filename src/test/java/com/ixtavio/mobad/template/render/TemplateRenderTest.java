/*
 * Checks SkipBar, which fills a container with a sound icon, a tip, a divider and a skip label,
 * and TimedTemplateView, which turns playback progress into first, second and finish phases. The
 * skip tests drive updateSkipState with a state, a skippable flag and a tip, then read visibility
 * and text from the container's children by index. PhaseView records each phase hook and feeds
 * progress points through play, so each test compares the phases entered with the points given.
 */
package com.ixtavio.mobad.template.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.R;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.VideoPlayer;
import com.ixtavio.mobad.template.data.TemplateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class TemplateRenderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LinearLayout container = new LinearLayout(context);
    /**
     * SkipBar adds its children to container; the helpers below rely on the order icon 0, tip 1,
     * divider 2, skip 3.
     */
    private final SkipBar bar = new SkipBar(container);

    private TextView tip() {
        return (TextView) container.getChildAt(1);
    }

    private View divider() {
        return container.getChildAt(2);
    }

    private TextView skip() {
        return (TextView) container.getChildAt(3);
    }

    @Test
    public void skipBarShowsTheSkipStates() {
        // State 1 with a tip shows the tip, the skip label and the divider between them.
        bar.updateSkipState(1, true, "5s");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("5s", tip().getText().toString());
        assertEquals("跳过广告", skip().getText().toString());
        assertEquals(View.VISIBLE, divider().getVisibility());

        // State 2 with skippable false shows only the VIP label; tip and divider go even though a
        // tip is given.
        bar.updateSkipState(2, false, "5s");
        assertEquals("VIP免广告", skip().getText().toString());
        assertEquals(View.VISIBLE, skip().getVisibility());
        assertEquals(View.GONE, tip().getVisibility());
        assertEquals(View.GONE, divider().getVisibility());

        // State 0 hides the skip label and divider but keeps the bar for the tip.
        bar.updateSkipState(0, true, "5s");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, skip().getVisibility());
        assertEquals(View.GONE, divider().getVisibility());

        // State 0 with an empty tip, or with skippable false, hides the whole bar.
        bar.updateSkipState(0, true, "");
        assertEquals(View.GONE, container.getVisibility());
        bar.updateSkipState(1, true, "");
        bar.updateSkipState(0, false, "5s");
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void skipBarSwapsTheSoundIcon() {
        ImageView icon = (ImageView) container.getChildAt(0);
        bar.setSoundOn(true);
        int on = color(icon);
        assertEquals(color(context.getDrawable(R.drawable.opos_mobad_drawable_sound_on)), on);
        bar.setSoundOn(false);
        assertEquals(color(context.getDrawable(R.drawable.opos_mobad_drawable_sound_off)), color(icon));
        assertNotEquals(on, color(icon));
    }

    private static int color(ImageView icon) {
        return color(icon.getDrawable());
    }

    /**
     * Compares the centre pixel of the bitmap, so the icon is matched against each resource by
     * what it draws rather than by object identity.
     */
    private static int color(android.graphics.drawable.Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Records the phases it enters.
     */
    private static class PhaseView extends TimedTemplateView {
        final List<String> phases = new ArrayList<>();

        PhaseView(Context context) {
            super(context);
        }

        @Override
        public void setImage(Bitmap bitmap) {
        }

        @Override
        public void setAction(TemplateView.ClickAction clickAction) {
        }

        @Override
        public void setVideo(VideoPlayer videoView) {
        }

        @Override
        public void setData(TemplateData data) {
        }

        @Override
        protected void onFirstPhase() {
            phases.add("first");
        }

        @Override
        protected void onSecondPhase() {
            phases.add("second");
        }

        @Override
        protected void onFinish() {
            phases.add("finish");
        }

        /**
         * Feeds every position to onProgress with the same duration, in order.
         */
        PhaseView play(long duration, long... positions) {
            for (long position : positions) {
                onProgress(position, duration);
            }
            return this;
        }
    }

    @Test
    public void timedTemplateStepsThroughItsPhases() {
        // Skippable over 30000 ms, the points 1000 to 7000 give only first and finish; made
        // unskippable, 2000, 4000, 7000 and 8000 also give second.
        assertEquals(Arrays.asList("first", "finish"), new PhaseView(context).play(30000, 1000, 2500, 3000, 4999, 5000, 7000).phases);

        PhaseView unskippable = new PhaseView(context);
        unskippable.setSkippable(false);
        assertEquals(Arrays.asList("first", "second", "finish"), unskippable.play(30000, 2000, 4000, 7000, 8000).phases);
    }

    @Test
    public void unskippableTemplateFinishesOnceNearTheEnd() {
        PhaseView view = new PhaseView(context);
        view.setSkippable(false);
        // Over 10000 ms, points from 8600 to 9900 finish once, not once per point.
        assertEquals(Arrays.asList("first", "finish"), view.play(10000, 2000, 3000, 8600, 9000, 9900).phases);
        // A missed second leaves the later points unmatched.
        assertEquals(Arrays.asList("first"), new PhaseView(context).play(30000, 2000, 5000, 7000).phases);
    }
}
