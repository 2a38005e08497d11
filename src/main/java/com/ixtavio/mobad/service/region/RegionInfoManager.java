package com.ixtavio.mobad.service.region;

/**
 * What the SDK knows of the device's region.
 */
public class RegionInfoManager {

    private static final RegionInfoManager INSTANCE = new RegionInfoManager();

    private volatile boolean supported;

    public static RegionInfoManager getInstance() {
        return INSTANCE;
    }

    /** Whether ads are served in the device's region; false until it is set. */
    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
