package com.ixtavio.mobad.ad.callback;

/**
 * The host's listener of a reward video ad.
 */
public interface AdCallback {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick(long costTime);

    void onAdClose(long costTime);

    void onVideoComplete();

    void onPlayError(String msg);

    /** The user earned the reward. */
    void onReward(Object... extras);
}
