package com.ixtavio.mobad.service.region;

import java.util.Locale;

/**
 * The region the SDK runs in: the device's region, and the app id the SDK uses there once the
 * setup has set it.
 */
public class RegionInfoManager {

    public static class RegionInfo {
        public final String appId;

        public RegionInfo(String appId) {
            this.appId = appId;
        }
    }

    private static final RegionInfoManager INSTANCE = new RegionInfoManager();

    private volatile RegionInfo regionInfo;

    public static RegionInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the setup sets the region's info.
     */
    public RegionInfo getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(RegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    /**
     * Whether the SDK serves the region it runs in, i.e. has its info.
     */
    public boolean isSupported() {
        return null != regionInfo;
    }

    /**
     * The device's region: the country code of its locale, upper case.
     */
    public String getRegion() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
