package com.ixtavio.mobad.banner;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The extras of the GDT ads' reports: an error, or the reported view.
 */
public class AdErrorUtil {

    public static Map<String, String> createErrorExt(int code, String msg) {
        Map<String, String> ext = new HashMap<>();
        ext.put("errorCode", String.valueOf(code));
        ext.put("errorMsg", null == msg ? "" : msg);
        return ext;
    }

    /** The view's size and visibility; empty for no view (an interstitial has none). */
    public static Map<String, String> getViewInfo(View view) {
        Map<String, String> info = new HashMap<>();
        if (null != view) {
            info.put("width", String.valueOf(view.getWidth()));
            info.put("height", String.valueOf(view.getHeight()));
            info.put("visible", String.valueOf(view.isShown()));
        }
        return info;
    }
}
