/*
 * Runs each download on the thread pool into one folder. Each file is named by its md5, or by the
 * URL's hashCode in hex when no md5 is given. fetch skips the network when a non-empty file there
 * already passes the length and md5 check; otherwise it streams the response into the file,
 * appending when an offset is given. It then checks again, and either passes the file to onSuccess
 * or deletes it and calls onFail. Exceptions are logged and reported through onFail with code -1.
 */
package com.ixtavio.mobad.material;

import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.resource.AdMaterialConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads ad material files into the app's cache folder (java.io.tmpdir on Android), one file per
 * md5, and tells whether a material file is cached.
 */
public class MaterialFileManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MaterialFileManager instance;

    private final File dir = new File(System.getProperty("java.io.tmpdir"), "mobad_material");

    public static MaterialFileManager getInstance() {
        if (null == instance) {
            synchronized (MaterialFileManager.class) {
                if (null == instance) {
                    instance = new MaterialFileManager();
                }
            }
        }
        return instance;
    }

    private MaterialFileManager() {
    }

    public boolean isFileCached(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        File file = new File(localPath);
        // A zero-length file counts as not cached, so an empty leftover is fetched again.
        return file.isFile() && file.length() > 0;
    }

    public void load(String url, String md5, AdMaterialConfig.Callback callback) {
        fetch(url, md5, 0, 0, callback);
    }

    public void loadRange(String url, String md5, int totalLength, int offset, AdMaterialConfig.Callback callback) {
        fetch(url, md5, totalLength, offset, callback);
    }

    /**
     * Downloads from offset on (appending to the bytes already there), then keeps the file only if
     * it has totalLength bytes (when given) and the md5 (when given).
     */
    private void fetch(final String url, final String md5, final int totalLength, final int offset, final AdMaterialConfig.Callback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Without an md5, the same URL always maps to the same file name, so repeated
                // loads of it reuse one file.
                File file = new File(dir, TextUtils.isEmpty(md5) ? Integer.toHexString(url.hashCode()) : md5);
                try {
                    // A file that is missing, empty, or fails the length or md5 check is
                    // downloaded again.
                    if (!(isFileCached(file.getPath()) && matches(file, md5, totalLength))) {
                        dir.mkdirs();
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // With offset 100, the request asks for bytes=100- and the output opens in
                        // append mode, so the file must already hold the first 100 bytes; offset 0
                        // overwrites it.
                        if (offset > 0) {
                            connection.setRequestProperty("Range", "bytes=" + offset + "-");
                        }
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                    // The check runs on the final file whether or not it was just downloaded, so a
                    // partial range download succeeds only once the whole file is present.
                    if (matches(file, md5, totalLength)) {
                        callback.onSuccess(file);
                        return;
                    }
                    // A mismatching file is deleted so the next fetch starts from nothing.
                    file.delete();
                    callback.onFail(-1, "material file does not match");
                } catch (Exception e) {
                    LogUtil.warn("MaterialFileManager", "load " + url, e);
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static boolean matches(File file, String md5, int totalLength) throws Exception {
        // Example: totalLength 5000 and a 4096-byte file fail here before any hashing; a
        // totalLength of 0 skips the length test.
        if (totalLength > 0 && file.length() != totalLength) {
            return false;
        }
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each digest byte becomes two lowercase hex digits; the compare ignores case, so an
            // uppercase md5 matches too.
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(md5);
    }
}
