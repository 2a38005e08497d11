package com.ixtavio.mobad.template.main;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size, in pixels, that a main template lays itself out in.
 */
public class TemplateSize {
    public final int width;
    public final int height;

    public TemplateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static TemplateSize sizeOf(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new TemplateSize(metrics.widthPixels, metrics.heightPixels);
    }
}
