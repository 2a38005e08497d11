package com.ixtavio.mobad.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.splash.SplashAdListener;

import java.util.concurrent.Callable;

/**
 * Base of the splash ads: the load state, and the relay of its events to the host's listener.
 * States: 0 new, 1 loading, 2 loaded, 3 failed, 5 destroyed.
 */
public abstract class BaseSplashAd {

    private final SplashAdListener listener;
    private volatile int state;
    /** The main thread's handler, for the subclass's delayed steps. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BaseSplashAd(SplashAdListener listener) {
        this.listener = listener;
    }

    /** Starts a load under the caller's request id; the result reaches the listener. */
    public void loadAd(String requestId) {
        if (5 == state) {
            return;
        }
        state = 1;
        if (!doLoad(requestId)) {
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
        }
    }

    protected abstract boolean doLoad(String requestId);

    public abstract View getAdView();

    /** A second view beside the splash; none unless the network gives one. */
    public View getExtraView() {
        return null;
    }

    public boolean hasExtraView() {
        return false;
    }

    public abstract void bindActivity(Activity activity);

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    public int getEcpm() {
        return 0;
    }

    /** Bidding: this ad won at price. */
    public void notifyWin(int price) {
    }

    /** Bidding: this ad lost to winPrice. */
    public void notifyLoss(int winPrice, String lossReason, int adnId) {
    }

    /** The price the exposure report carries. */
    public void setPosition(int position) {
    }

    /**
     * Delivers the load on the main thread: onSuccess runs first (it builds the view), and the ad
     * counts as loaded only when it returns true.
     */
    protected void notifyLoadSuccess(final Callable<Boolean> onSuccess) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoadSuccess(onSuccess);
                }
            });
            return;
        }
        if (5 == state) {
            return;
        }
        try {
            if (!Boolean.TRUE.equals(onSuccess.call())) {
                notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
                return;
            }
        } catch (Exception e) {
            LogUtil.e("BaseSplashAd", "load success task failed", e);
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

    protected void notifyShow(String templateType) {
        if (5 != state && null != listener) {
            listener.onAdShow(templateType);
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
