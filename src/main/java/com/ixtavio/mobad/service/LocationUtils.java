package com.ixtavio.mobad.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the freshest enabled location provider.
 */
public class LocationUtils {

    private static volatile LocationManager locationManager;

    public static boolean isInitialized() {
        return null != locationManager;
    }

    public static void init(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * [latitude, longitude] of the last known location; [0, 0] when there is none or the
     * location permission is missing.
     */
    public static double[] getLatLng() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (null != location && (null == best || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // No location permission for this provider.
            }
        }
        return null == best ? new double[]{0, 0} : new double[]{best.getLatitude(), best.getLongitude()};
    }
}
