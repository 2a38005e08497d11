/*
 * Holds one material's url and md5 exactly as the constructor received them, with no checks, so a
 * null md5 comes back null.
 */
package com.ixtavio.mobad.ad.nativead;

public class NativeAdDataImpl implements NativeAdData {
    private final String url;
    private final String md5;

    public NativeAdDataImpl(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}
