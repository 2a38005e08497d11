package com.ixtavio.mobad.ad.fullscreen;

/**
 * The host's listener of a full-screen (interstitial, reward) ad.
 */
public interface AdParams {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
