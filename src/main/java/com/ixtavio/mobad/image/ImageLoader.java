/*
 * Keeps up to 16 decoded bitmaps in one shared LRU cache, keyed by the cache key plus the
 * requested size. loadSized first reads only the image bounds, then picks a power-of-two sample
 * size and decodes again. It caches a non-null result and always calls the callback, with 0 and
 * the bitmap or -1 and null. init must run before loading any non-http URI, since those are opened
 * through the stored application context.
 */
package com.ixtavio.mobad.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.common.AdMaterialConfig;

import java.io.InputStream;
import java.net.URL;

/**
 * Decodes the ads' images from their URIs (content, file or http), keeping the decoded bitmaps by
 * their cache key. Loads run on the caller's thread.
 */
public class ImageLoader {
    private static final String TAG = "Ads-ImageLoader";
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final LruCache<String, Bitmap> cache = new LruCache<>(16);
    private volatile Context context;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Uri uri, String cacheKey, AdMaterialConfig.ImageCallback callback) {
        loadSized(uri, cacheKey, 0, 0, callback);
    }

    /** maxWidth, maxHeight 0: full size. */
    public void loadSized(Uri uri, String cacheKey, int maxWidth, int maxHeight, AdMaterialConfig.ImageCallback callback) {
        // The size is part of the key, so one image asked at 0x0 and at 200x200 is decoded and
        // cached twice.
        String key = cacheKey + "@" + maxWidth + "x" + maxHeight;
        Bitmap bmp = cache.get(key);
        if (null == bmp) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(uri, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size while halving again would still leave either side at
                // least the maximum. Example: a 4000x3000 image with a 1000x1000 box goes 1→2
                // (2000≥1000) →4 (1000≥1000), then stops (500, 375), giving 1000x750. Either
                // maximum at 0 skips the loop and decodes full size.
                while (maxWidth > 0 && maxHeight > 0 && (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                        || options.outHeight / (options.inSampleSize * 2) >= maxHeight)) {
                    options.inSampleSize *= 2;
                }
                bmp = decode(uri, options);
            } catch (Exception e) {
                LogUtil.warn(TAG, "load fail", uri, e);
            }
            if (null != bmp) {
                cache.put(key, bmp);
            }
        }
        callback.onResult(null != bmp ? 0 : -1, bmp);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        String scheme = uri.getScheme();
        // http and https are opened directly by URL and every other scheme through the content
        // resolver; the stream is closed after each decode, so the bounds pass and the real decode
        // each open their own.
        try (InputStream in = "http".equals(scheme) || "https".equals(scheme) ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
