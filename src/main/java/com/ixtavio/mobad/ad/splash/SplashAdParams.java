package com.ixtavio.mobad.ad.splash;

import android.view.View;

/**
 * The host's settings of a splash ad.
 */
public class SplashAdParams {
    /** How long the ad network may take to answer, in ms. */
    public long timeout;
    /** The host's own view below the splash, or null for a full-screen splash. */
    public View bottomArea;
}
