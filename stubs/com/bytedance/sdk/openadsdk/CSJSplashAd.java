/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): a splash ad. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd extends TTClientBidding {
    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    int getInteractionType();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
