/*
 * Declares no members and is what AdProviders.AdProvider.createDrawVideoAd returns.
 */
package com.ixtavio.mobad.ad.feed;

public interface DrawVideoAd {
}
