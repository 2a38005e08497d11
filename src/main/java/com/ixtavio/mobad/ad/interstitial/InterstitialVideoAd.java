/*
 * Declares no members and is what AdProviders.AdProvider.createInterstitialVideoAd returns.
 */
package com.ixtavio.mobad.ad.interstitial;

public interface InterstitialVideoAd {
}
