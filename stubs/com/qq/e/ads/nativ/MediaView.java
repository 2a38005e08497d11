/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/** Where the SDK plays a native ad's video. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
