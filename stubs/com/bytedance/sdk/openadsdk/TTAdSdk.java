/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): its init entry. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * The SDK's entry: init with an app id, then ads are loaded through the manager's TTAdNative.
 * Without an app id init fails and the SDK stays not ready.
 */
public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        final boolean ok = !TextUtils.isEmpty(config.getAppId());
        TTAdInventory.initialized |= ok;
        TTAdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (null == callback) {
                    return;
                }
                if (ok) {
                    callback.success();
                } else {
                    callback.fail(4000, "app id is empty");
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return TTAdInventory.initialized;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
