/*
 * A frame layout that forwards window visibility changes to one optional callback. It reports true
 * only for VISIBLE, so both INVISIBLE and GONE report false.
 */
package com.ixtavio.mobad.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that tells when it becomes visible or hidden on the screen.
 */
public class MediaContainerView extends FrameLayout {
    private VisibilityCallback visibilityCallback;

    public MediaContainerView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier callback; null stops the reports.
     */
    public void setVisibilityCallback(VisibilityCallback callback) {
        this.visibilityCallback = callback;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (null != visibilityCallback) {
            // Fires on every window visibility change, even when the view's own visibility has not
            // changed.
            visibilityCallback.onVisibilityChanged(View.VISIBLE == visibility);
        }
    }

    public interface VisibilityCallback {
        void onVisibilityChanged(boolean visible);
    }
}
