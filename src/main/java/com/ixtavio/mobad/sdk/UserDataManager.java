/*
 * Each value is volatile, so a value set on one thread is seen by readers on others without
 * locking. Keywords and ad trace read as empty strings until set; the location provider reads as
 * null until set, which hasLocationProvider reports.
 */
package com.ixtavio.mobad.sdk;

import com.ixtavio.mobad.ad.LocationProvider;

/**
 * What the host tells the SDK about its user: keywords, ad trace and a location provider.
 */
public class UserDataManager {

    private volatile String keyWords = "";
    private volatile String adTrace = "";
    private volatile LocationProvider locationProvider;

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getAdTrace() {
        return adTrace;
    }

    public void setAdTrace(String adTrace) {
        this.adTrace = adTrace;
    }

    public boolean hasLocationProvider() {
        return null != locationProvider;
    }

    public LocationProvider obtainLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }
}
