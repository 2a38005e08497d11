package com.ixtavio.mobad.resource;

import java.io.File;

/**
 * Loads the material files (images, videos) a template shows.
 */
public interface AdMaterialConfig {

    void load(String url, String md5, Callback callback);

    /**
     * Loads the bytes from offset up to totalLength of the file.
     */
    void loadRange(String url, String md5, int totalLength, int offset, Callback callback);

    interface Callback {
        void onSuccess(File file);

        void onFail(int code, String msg);
    }
}
