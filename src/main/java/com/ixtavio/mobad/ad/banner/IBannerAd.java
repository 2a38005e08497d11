package com.ixtavio.mobad.ad.banner;

import android.view.View;

/**
 * A banner ad the host holds: load it, put its view on screen, answer its bidding, destroy it.
 */
public interface IBannerAd {
    void loadAd(String requestId);

    View getView();

    void destroy();

    int getEcpm();

    int getAdLevel();

    void reportLoss(int winPrice, String lossReason, int adnId);
}
