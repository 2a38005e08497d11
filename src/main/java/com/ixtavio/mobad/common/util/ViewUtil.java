package com.ixtavio.mobad.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The view info of the reports: where a clicked view is on the screen, how much of a view
 * shows, and view setup.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static Map<String, String> getClickInfo(View view) {
        Map<String, String> info = new HashMap<>();
        if (null != view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            info.put("clickX", String.valueOf(location[0]));
            info.put("clickY", String.valueOf(location[1]));
        }
        return info;
    }

    /** The view's alpha (0 transparent to 1 opaque); 1 for no view (the network draws the ad). */
    public static float getTransparency(View view) {
        return null == view ? 1f : view.getAlpha();
    }

    /** The share (0 to 1) of the view that is not visible on screen; 0 for no view. */
    public static float getCoverRatio(View view) {
        if (null == view || view.getWidth() * view.getHeight() == 0) {
            return 0f;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 1f;
        }
        return 1f - (float) (visible.width() * visible.height()) / (view.getWidth() * view.getHeight());
    }
}
