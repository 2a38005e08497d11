/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.view.View;

/** An event listener told which bound view was clicked. */
public abstract class NativeADEventListenerWithClickInfo implements NativeADEventListener {
    public abstract void onADClicked(View view);

    @Override
    public void onADClicked() {
        onADClicked(null);
    }
}
