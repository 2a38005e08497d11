package com.ixtavio.mobad.ad.splash;

/**
 * The host's listener of a splash ad.
 */
public interface SplashAdListener {
    /** The ad loaded and its view is filled. */
    void onAdReady();

    void onAdFailed(int code, String msg);

    /** The ad was shown; templateType names the template, empty when none applies. */
    void onAdShow(String templateType);

    void onAdClick();

    void onAdClose();
}
