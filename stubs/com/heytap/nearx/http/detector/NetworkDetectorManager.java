package com.heytap.nearx.http.detector;

import android.content.Context;

/** Stand-in for the network detector library (outside code): one detector per product. */
public class NetworkDetectorManager {
    public final String productId;

    public NetworkDetectorManager(Context context, String productId) {
        this.productId = productId;
    }
}
