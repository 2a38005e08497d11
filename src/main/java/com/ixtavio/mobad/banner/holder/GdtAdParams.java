package com.ixtavio.mobad.banner.holder;

/**
 * What a GDT ad request names: the position and the app.
 */
public class GdtAdParams {
    private final String posId;

    private GdtAdParams(String posId) {
        this.posId = posId;
    }

    /** The app id is the SDK's own, set when it starts. */
    public static GdtAdParams create(String posId, String appId) {
        return new GdtAdParams(posId);
    }

    public String getPosId() {
        return posId;
    }
}
