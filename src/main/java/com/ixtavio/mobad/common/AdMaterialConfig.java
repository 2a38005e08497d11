package com.ixtavio.mobad.common;

import android.graphics.Bitmap;

/**
 * Loads the images of the ads app's ads for the SDK's views, by the URL the ads app gives.
 */
public interface AdMaterialConfig {

    /** Loads the image scaled down to fit maxWidth x maxHeight. */
    void loadSizedImage(String url, String cacheKey, int maxWidth, int maxHeight, ImageCallback callback);

    void loadImage(String url, String cacheKey, ImageCallback callback);

    interface ImageCallback {
        /** resultCode: 0 loaded (bmp set), -1 failed (bmp null). */
        void onResult(int resultCode, Bitmap bmp);
    }
}
