package com.ixtavio.mobad.ad.reward;

import com.ixtavio.mobad.ad.fullscreen.AdParams;

/**
 * The host's listener of a reward video ad: the full-screen events, the video's, and the reward.
 */
public interface RewardAdParams extends AdParams {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(String msg);

    /** The video page closed at position (ms; 0 when unknown). */
    void onVideoClose(long position);

    /** The user earned the reward. */
    void onReward(Object... data);
}
