package com.ixtavio.mobad.base;

import android.app.Activity;
import android.view.View;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.splash.SplashAdListener;

/**
 * Base of the splash ads: the load state, the splash's surface for the host and bidding, and the
 * relay of its events to the host's listener. States: 0 new, 1 loading, 2 loaded, 3 failed,
 * 5 destroyed.
 */
public abstract class BaseAd {

    private final SplashAdListener listener;
    private volatile int state;

    public BaseAd(SplashAdListener listener) {
        this.listener = listener;
    }

    /** Starts a load under the caller's request id; the result reaches the listener. */
    public void load(String requestId) {
        if (5 == state) {
            return;
        }
        state = 1;
        if (!doLoad(requestId)) {
            notifyLoadFail(-1, AdErrorMessages.getMessage(-1));
        }
    }

    protected abstract boolean doLoad(String requestId);

    /** The view the host puts on screen. */
    public abstract View getAdView();

    public abstract View getExtraView();

    public abstract boolean hasExtraView();

    public abstract void attachActivity(Activity activity);

    public abstract void onPause();

    public abstract void onResume();

    public abstract int getEcpm();

    /** Bidding: lost to win. */
    public abstract void sendBiddingResult(int win, String secondPriceInfo, int secondPrice);

    public abstract void sendBiddingWin(int ecpm);

    /** The price the exposure report carries. */
    public abstract void setBidPrice(int bidPrice);

    public void destroy() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    protected void notifyLoaded() {
        if (5 == state) {
            return;
        }
        state = 2;
        if (null != listener) {
            listener.onAdReady();
        }
    }

    protected void notifyLoadFail(int code, String msg) {
        if (5 == state) {
            return;
        }
        state = 3;
        if (null != listener) {
            listener.onAdFailed(code, msg);
        }
    }

    protected void notifyShow(String extra) {
        if (5 != state && null != listener) {
            listener.onAdShow(extra);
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
