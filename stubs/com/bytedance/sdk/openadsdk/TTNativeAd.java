/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): a self-rendered ad. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    int getInteractionType();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
