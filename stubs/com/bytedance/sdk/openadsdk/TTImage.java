/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): an ad image. */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String url;

    public TTImage(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }
}
