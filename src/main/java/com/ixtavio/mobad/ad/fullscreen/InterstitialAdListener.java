package com.ixtavio.mobad.ad.fullscreen;

/**
 * The host's listener of an interstitial ad, which also hears the end of its video.
 */
public interface InterstitialAdListener extends AdParams {
    void onVideoComplete();
}
