package com.ixtavio.mobad.oversea;

import com.ixtavio.mobad.ad.express.ExpressAd;
import com.ixtavio.mobad.ad.express.ExpressAdListener;

/**
 * Overseas builds carry no ad of this kind: the object only keeps what it was created with.
 */
public class OverseaExpressAd implements ExpressAd {

    private final ExpressAdListener listener;

    public OverseaExpressAd(ExpressAdListener listener) {
        this.listener = listener;
    }
}
