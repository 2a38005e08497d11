package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * The host's settings of a native ad: the listener its loads answer.
 */
public class NativeAdConfig {

    private final Listener listener;

    public NativeAdConfig(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public interface Listener {
        void onAdsLoaded(List<NativeAdItem> items);

        void onAdFailed(int code, String msg);
    }
}
