package com.ixtavio.mobad.oversea;

import com.ixtavio.mobad.ad.fullscreen.FullScreenAd;
import com.ixtavio.mobad.ad.fullscreen.FullScreenAdListener;

/**
 * Overseas builds carry no ad of this kind: the object only keeps what it was created with.
 */
public class OverseaFullScreenAd implements FullScreenAd {

    private final FullScreenAdListener listener;

    public OverseaFullScreenAd(FullScreenAdListener listener) {
        this.listener = listener;
    }
}
