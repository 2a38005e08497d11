/*
 * Declares no members and is what AdChannel.AdProvider.createRewardAd returns.
 */
package com.ixtavio.mobad.ad.fullscreen;

public interface RewardAd {
}
