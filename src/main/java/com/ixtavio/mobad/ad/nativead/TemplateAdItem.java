package com.ixtavio.mobad.ad.nativead;

import android.view.View;

/**
 * One template (express) ad: a view the ad network renders.
 */
public interface TemplateAdItem {
    View getView();

    void render();

    void destroy();

    void setData(Object data);

    Object getData();

    String getAdTag();

    int getPrice();

    void reportWin(int price);

    void reportLoss(int winPrice, String lossReason, int adnId);

    /** The price the exposure report carries. */
    void setExposureEcpm(int ecpm);
}
