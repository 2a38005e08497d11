package com.ixtavio.mobad.ad.banner;

/**
 * The size, in pixels, the host gives a banner ad.
 */
public class AdSizeInfo {
    public int width;
    public int height;

    public AdSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
