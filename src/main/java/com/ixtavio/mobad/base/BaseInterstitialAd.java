package com.ixtavio.mobad.base;

import android.app.Activity;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.fullscreen.AdParams;

import java.util.concurrent.Callable;

/**
 * Base of the interstitial ads: load and show gating, the state, and the relay of its events to
 * the host's listener. States: 0 new, 1 loading, 2 loaded, 3 failed, 4 shown, 5 released.
 */
public abstract class BaseInterstitialAd {

    private final AdParams listener;
    private volatile int state;

    /**
     * @param showType how the ad network shows the ad, read by the subclass
     */
    public BaseInterstitialAd(int showType, AdParams listener) {
        this.listener = listener;
    }

    /** Starts a load under the caller's token; the result reaches the listener. */
    public void loadAd(String token) {
        if (5 == state) {
            return;
        }
        state = 1;
        if (!doLoad(token)) {
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
        }
    }

    /** Shows a loaded ad once; false when none is loaded or it could not be shown. */
    public boolean showAd(Activity activity) {
        if (2 != state) {
            LogUtil.debug("BaseInterstitialAd", "show but state " + state);
            return false;
        }
        if (doShow(activity)) {
            state = 4;
            return true;
        }
        return false;
    }

    protected abstract boolean doLoad(String token);

    protected abstract boolean doShow(Activity activity);

    public void release() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    public int getEcpm() {
        return 0;
    }

    /** Bidding: this ad won; secondPrice is the next price. */
    public void notifyWin(int secondPrice) {
    }

    /** Bidding: this ad lost to winPrice. */
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
    }

    /** The price the exposure report carries. */
    public void setShowType(int showType) {
    }

    /**
     * Delivers the load: onSuccess runs first, and the ad counts as loaded only when it returns
     * true.
     */
    protected void notifyLoaded(Callable<Boolean> onSuccess) {
        if (5 == state) {
            return;
        }
        try {
            if (!Boolean.TRUE.equals(onSuccess.call())) {
                notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                return;
            }
        } catch (Exception e) {
            LogUtil.e("BaseInterstitialAd", "load success task failed", e);
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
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
            listener.onAdShow();
        }
    }

    protected void notifyClick() {
        if (5 != state && null != listener) {
            listener.onAdClick();
        }
    }

    protected void notifyClose() {
        if (5 != state && null != listener) {
            listener.onAdClose();
        }
    }
}
