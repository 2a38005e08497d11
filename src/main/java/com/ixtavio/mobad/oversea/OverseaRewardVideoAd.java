package com.ixtavio.mobad.oversea;

import com.ixtavio.mobad.ad.splash.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;

/**
 * Overseas builds carry no ad of this kind: the object only keeps what it was created with.
 */
public class OverseaRewardVideoAd implements RewardVideoAd {

    private final RewardVideoAdListener listener;

    public OverseaRewardVideoAd(RewardVideoAdListener listener) {
        this.listener = listener;
    }
}
