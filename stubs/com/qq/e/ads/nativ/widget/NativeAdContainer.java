/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.AdInventory;

/** The container a native ad is bound to; its ad is exposed once it is on a window. */
public class NativeAdContainer extends FrameLayout {
    private Runnable onExposure;

    public NativeAdContainer(Context context) {
        super(context);
    }

    /** Stand-in only: runs onExposure (later) once this container is, or when it gets, on a window. */
    public void setExposureTask(Runnable onExposure) {
        this.onExposure = onExposure;
        if (isAttachedToWindow()) {
            expose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        Runnable task = onExposure;
        onExposure = null;
        if (null != task) {
            AdInventory.post(task);
        }
    }
}
