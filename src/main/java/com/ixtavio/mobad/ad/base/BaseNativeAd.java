package com.ixtavio.mobad.ad.base;

/**
 * Base of the ad network items a native or template ad delivers: their eCPM is their price.
 */
public abstract class BaseNativeAd {

    public abstract int getPrice();

    public int getEcpm() {
        return getPrice();
    }
}
