package com.ixtavio.mobad.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The click info of the click reports (where the clicked view is on the screen), and view setup.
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
}
