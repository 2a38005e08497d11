package com.ixtavio.mobad.oversea;

import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;

/**
 * Overseas builds carry no ad of this kind: the object only keeps what it was created with.
 */
public class OverseaNativeAd implements NativeAd {

    private final NativeAdListener listener;

    public OverseaNativeAd(NativeAdListener listener) {
        this.listener = listener;
    }
}
