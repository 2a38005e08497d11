package com.ixtavio.mobad.ad;

/**
 * Location, region and network facts, supplied by the host app.
 */
public interface LocationProvider {

    interface LatLng {
        double getLatitude();

        double getLongitude();
    }

    String getAppId();

    boolean isLocationAvailable();

    LatLng getLocation();

    boolean hasPrecisePermission();

    boolean isOverseas();

    String getRegion();

    boolean hasWifi();

    String getCountryCode();

    boolean isVpnActive();

    boolean isProxyActive();
}
