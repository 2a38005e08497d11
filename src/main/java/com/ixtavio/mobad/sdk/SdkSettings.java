package com.ixtavio.mobad.sdk;

/**
 * Settings the host or its config sets for the SDK.
 */
public class SdkSettings {

    private volatile long biddingThreshold;

    /** The bid price floor; zero or less means none is configured. */
    public long getBiddingThreshold() {
        return biddingThreshold;
    }

    public void setBiddingThreshold(long biddingThreshold) {
        this.biddingThreshold = biddingThreshold;
    }
}
