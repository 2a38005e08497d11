/*
 * Downloads a batch of images on the thread pool into an ad_images folder under the app cache,
 * skipping any that are already cached, and later answers their cache paths. Each file name comes
 * from the image's key, or from the URL's hash when the key is empty. Data goes first to a .part
 * file that is renamed only when the copy completes. The callback hears each failure, then gets
 * one final call after every image has been tried.
 */
package com.ixtavio.mobad.common.image;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads ad images into the app's cache, off the main thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "ad_images");
    }

    /** An image to load: its URL, and the key (MD5) it is cached under, or empty to key it by URL. */
    public static class ImageInfo {
        final String url;
        final String key;

        public ImageInfo(String url, String key) {
            this.url = url;
            this.key = key;
        }
    }

    public interface ImageLoadCallback {
        void onLoadFailed(String url);

        void onLoadFailed(String url, int httpCode);

        /** All loads ended, failed ones too: a failed image has no cache path. */
        void onLoadSuccess();
    }

    public void loadImages(List<ImageInfo> images, final ImageLoadCallback callback) {
        // Copied, so changes the caller makes to its list after this call do not reach the
        // background loop.
        final List<ImageInfo> list = new ArrayList<>(images);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (ImageInfo info : list) {
                    // Cached images are not fetched again, and the loop runs on one pool task, so
                    // downloads happen one after another.
                    if (!getCacheFile(info).isFile()) {
                        download(info, callback);
                    }
                }
                // Runs even when some downloads failed; a failed image shows up as an empty
                // getCachePath.
                callback.onLoadSuccess();
            }
        });
    }

    /** The cached file's path; empty when the image is not cached. */
    public String getCachePath(ImageInfo info) {
        File file = getCacheFile(info);
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    private File getCacheFile(ImageInfo info) {
        // With an empty key, the name is the hex of the URL's hashCode; for example, a hash of 255
        // gives "ff". Two URLs with equal hashes share one file.
        String key = TextUtils.isEmpty(info.key) ? Integer.toHexString(info.url.hashCode()) : info.key;
        return new File(cacheDir, key);
    }

    private void download(ImageInfo info, ImageLoadCallback callback) {
        File file = getCacheFile(info);
        // Sits beside the final file, so half-written data never appears under the cached name.
        File part = new File(cacheDir, file.getName() + ".part");
        try {
            URLConnection connection = new URL(info.url).openConnection();
            // Non-HTTP connections skip the status check and go straight to copying.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Only status 200 proceeds. Any other code is reported along with the status, and
                // nothing is written.
                callback.onLoadFailed(info.url, ((HttpURLConnection) connection).getResponseCode());
                return;
            }
            // The folder is created only here, just before the first write.
            cacheDir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; the loop also stops on a read of 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // If the rename fails, the .part file stays behind and the image still counts as not
            // cached.
            if (!part.renameTo(file)) {
                callback.onLoadFailed(info.url);
            }
        } catch (Exception e) {
            LogUtil.warn(TAG, "load " + info.url + " failed: " + e);
            // Removes any partial data so the next attempt starts clean. An exception from
            // opening, the status read or the copy all end here.
            part.delete();
            callback.onLoadFailed(info.url);
        }
    }
}
