package com.ixtavio.mobad.oversea;

import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.AdParams;

/**
 * Overseas builds carry no ad of this kind: the object only keeps what it was created with.
 */
public class OverseaSplashAd implements SplashAd {

    private final AdParams adParams;

    public OverseaSplashAd(AdParams adParams) {
        this.adParams = adParams;
    }
}
