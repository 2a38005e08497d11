package com.ixtavio.mobad.ad.splash;

/**
 * The host's listener of a splash ad.
 */
public interface SplashAdListener {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow(String extra);

    void onAdClick();

    void onAdClose();
}
