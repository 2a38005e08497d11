package com.ixtavio.mobad.ad.nativead;

public class NativeAdDataImpl implements NativeAdData {
    private final String url;

    public NativeAdDataImpl(String url, String md5) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
