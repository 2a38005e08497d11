package com.ixtavio.mobad.base;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.reward.RewardAdParams;

import java.util.concurrent.Callable;

/**
 * Base of the reward video ads: load and show gating, the state, and the relay of its events to
 * the host's listener. States: 0 new, 1 loading, 2 loaded, 3 failed, 5 destroyed.
 */
public abstract class BaseRewardAd {

    private final RewardAdParams listener;
    private volatile int state;

    /**
     * @param productType the product the reward is for, read by the subclass
     */
    public BaseRewardAd(int productType, RewardAdParams listener) {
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

    /** Shows a ready ad; false when none is ready or it could not be shown. */
    public boolean showAd(boolean isResume) {
        return isReady() && doShow(isResume);
    }

    protected abstract boolean doLoad(String requestId);

    protected abstract boolean doShow(boolean isResume);

    public abstract boolean isReady();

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
     * Delivers the load on the main thread: onSuccess runs first, and the ad counts as loaded only
     * when it returns true.
     */
    protected void notifyLoadSuccess(final Callable<Boolean> onSuccess) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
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
            LogUtil.e("BaseRewardAd", "load success task failed", e);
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

    protected void notifyExpose() {
        if (5 != state && null != listener) {
            listener.onAdShow();
        }
    }

    protected void notifyVideoStart() {
        if (5 != state && null != listener) {
            listener.onVideoStart();
        }
    }

    protected void notifyVideoComplete() {
        if (5 != state && null != listener) {
            listener.onVideoComplete();
        }
    }

    protected void notifyVideoError(String msg) {
        if (5 != state && null != listener) {
            listener.onVideoError(msg);
        }
    }

    protected void notifyAdClick() {
        if (5 != state && null != listener) {
            listener.onAdClick();
        }
    }

    protected void notifyVideoClose(long position) {
        if (5 != state && null != listener) {
            listener.onVideoClose(position);
        }
    }

    protected void notifyClose() {
        if (5 != state && null != listener) {
            listener.onAdClose();
        }
    }

    protected void notifyReward(Object... data) {
        if (5 != state && null != listener) {
            listener.onReward(data);
        }
    }
}
