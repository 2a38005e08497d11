package com.ixtavio.mobad.base;

import android.view.View;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.banner.IBannerAd;
import com.ixtavio.mobad.ad.listener.AdRequestParams;

/**
 * Base of the banner ads: the load state and the relay of its events to the host's listener.
 * States: 0 new, 1 loading, 2 loaded, 3 failed, 5 destroyed.
 */
public abstract class BaseAdController implements IBannerAd {

    private final AdRequestParams listener;
    private volatile int state;

    public BaseAdController(AdRequestParams listener) {
        this.listener = listener;
    }

    /**
     * Starts a load under the caller's request id; the result reaches the listener. A destroyed
     * ad, or a request the subclass intercepts, loads nothing.
     */
    public void loadAd(String requestId) {
        if (5 == state || checkPosId(requestId)) {
            return;
        }
        state = 1;
        if (!doLoad(requestId)) {
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
        }
    }

    /** True when the subclass intercepts the request. */
    protected boolean checkPosId(String requestId) {
        return false;
    }

    /** Issues the request; false when it could not be issued. */
    protected abstract boolean doLoad(String requestId);

    public abstract View getView();

    public abstract void onSizeChanged(int width, int height);

    public void destroy() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    public boolean isAvailable() {
        return 2 == state;
    }

    public int getEcpm() {
        return 0;
    }

    public int getAdLevel() {
        return 0;
    }

    /** Bidding: this ad won; secondPrice is the next price. */
    public void reportWin(int secondPrice) {
    }

    /** Bidding: this ad lost to winPrice. */
    public void reportLoss(int winPrice, String lossReason, int adnId) {
    }

    /** The price the exposure report carries. */
    public void setReportCode(int code) {
    }

    protected void notifyLoadSuccess() {
        if (5 == state) {
            return;
        }
        state = 2;
        if (null != listener) {
            listener.onAdReady();
        }
    }

    protected void notifyLoadFailed(int code, String msg) {
        if (5 == state) {
            return;
        }
        state = 3;
        if (null != listener) {
            listener.onAdFailed(code, msg);
        }
    }

    protected void notifyExposure() {
        if (5 != state && null != listener) {
            listener.onAdShow("");
        }
    }

    protected void notifyClick() {
        if (5 != state && null != listener) {
            listener.onAdClick(0);
        }
    }

    protected void notifyClose() {
        if (5 != state && null != listener) {
            listener.onAdClose();
        }
    }
}
