package com.ixtavio.mobad.rewarded;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.callback.AdCallback;

import java.util.concurrent.Callable;

/**
 * Base of the reward video ads: load and show gating, the state, and the relay of its events to
 * the host's listener. States: 0 new or loading, 1 loaded, 2 playing, 3 failed, 4 closed,
 * 5 destroyed.
 */
public abstract class BaseRewardVideoAd {

    private final AdCallback listener;
    private volatile int state;

    /**
     * @param ctType how the ad network shows the ad, read by the subclass
     */
    public BaseRewardVideoAd(int ctType, AdCallback listener) {
        this.listener = listener;
    }

    /** Starts a load under the caller's tag; the result reaches the listener. */
    public void loadAd(String tag) {
        if (5 == state) {
            return;
        }
        state = 0;
        if (!doLoad(tag)) {
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
        }
    }

    /** Plays a loaded ad once; false when none is loaded or it could not be shown. */
    public boolean showAd(boolean isPreload) {
        if (1 != state) {
            LogUtil.debug("BaseRewardVideoAd", "show but state " + state);
            return false;
        }
        if (doShow(isPreload)) {
            state = 2;
            return true;
        }
        return false;
    }

    protected abstract boolean doLoad(String tag);

    protected abstract boolean doShow(boolean isPreload);

    public void destroy() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return false;
    }

    public int getBidPrice() {
        return 0;
    }

    /** Bidding: this ad lost to winPrice. */
    public void sendBidLoss(int winPrice, String lossReason, int adnId) {
    }

    public void sendBidWin(int price) {
    }

    /** The price the exposure report carries. */
    public void setBidPrice(int price) {
    }

    /** onSuccess runs first; the ad counts as loaded only when it returns true. */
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
            LogUtil.e("BaseRewardVideoAd", "load success task failed", e);
            notifyLoadFailed(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        state = 1;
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

    protected void notifyAdShow() {
        if (5 != state && null != listener) {
            listener.onAdShow();
        }
    }

    protected void notifyAdClick(long costTime) {
        if (5 != state && null != listener) {
            listener.onAdClick(costTime);
        }
    }

    protected void notifyAdClose(long costTime) {
        if (5 != state && null != listener) {
            listener.onAdClose(costTime);
        }
    }

    /** The play ended: the ad is no longer playing. */
    protected void handleClosed() {
        if (5 != state) {
            state = 4;
        }
    }

    protected void notifyVideoComplete() {
        if (5 != state && null != listener) {
            listener.onVideoComplete();
        }
    }

    protected void notifyPlayError(String msg) {
        if (5 != state && null != listener) {
            listener.onPlayError(msg);
        }
    }

    protected void notifyReward(Object... extras) {
        if (5 != state && null != listener) {
            listener.onReward(extras);
        }
    }
}
