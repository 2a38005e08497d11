/*
 * A frame layout whose measured size is always the pixel width and height given when it is built,
 * whatever its parent offers.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame of a fixed size in pixels.
 */
public class TemplateContainer extends FrameLayout {
    private final Size size;

    public TemplateContainer(Context context, Size size) {
        super(context);
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced with EXACTLY ones, so the children are measured against
        // the fixed size too.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
    }

    public static class Size {
        final int width;
        final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
