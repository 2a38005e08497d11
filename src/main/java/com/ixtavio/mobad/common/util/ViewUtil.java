package com.ixtavio.mobad.common.util;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The click info of the click reports: where the clicked view is on the screen.
 */
public class ViewUtil {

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
