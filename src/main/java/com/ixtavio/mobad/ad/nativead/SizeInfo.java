package com.ixtavio.mobad.ad.nativead;

/**
 * The size the host asks template ads in; 0 lets the ad network choose.
 */
public class SizeInfo {
    public int width;
    public int height;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
