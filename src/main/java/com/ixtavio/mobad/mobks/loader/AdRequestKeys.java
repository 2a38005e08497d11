package com.ixtavio.mobad.mobks.loader;

/**
 * The key of a Ks load: the SDK's slot id and the Ks scene (position) id it is served from.
 */
public class AdRequestKeys {
    private final String posId;
    private final String ksPosId;

    private AdRequestKeys(String posId, String ksPosId) {
        this.posId = posId;
        this.ksPosId = ksPosId;
    }

    public static AdRequestKeys of(String posId, String ksPosId) {
        return new AdRequestKeys(posId, ksPosId);
    }

    @Override
    public String toString() {
        return posId + "/" + ksPosId;
    }
}
