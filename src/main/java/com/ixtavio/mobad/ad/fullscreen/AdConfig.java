package com.ixtavio.mobad.ad.fullscreen;

/**
 * The host's settings of a full-screen ad.
 */
public class AdConfig {
    /** Load and show the ad through the network's bidding calls. */
    public boolean biddingEnabled;
}
