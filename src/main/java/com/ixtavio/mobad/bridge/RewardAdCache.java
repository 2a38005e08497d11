package com.ixtavio.mobad.bridge;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Reward videos waiting for the transit activity that shows them, by key.
 */
public class RewardAdCache {
    private static final Map<String, TTRewardVideoAd> ADS = new HashMap<>();

    public static synchronized void put(String key, TTRewardVideoAd ad) {
        ADS.put(key, ad);
    }

    /** Takes the ad out; null when there is none (or no key). */
    public static synchronized TTRewardVideoAd remove(String key) {
        return ADS.remove(key);
    }
}
