package com.ixtavio.mobad.ad.splash;

import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;

/**
 * The host's listener of a reward video ad: an interstitial's events, and the reward.
 */
public interface RewardVideoAdListener extends InterstitialAdListener {
    void onReward();
}
