package com.heytap.common.digest;

import android.content.Context;

import com.heytap.common.Logger;

/** The app's digest (short MD5 of its package name), made once per process at start. */
public final class DigestManager {
    private static volatile DigestManager instance;
    private final String digest;

    private DigestManager(Context context, Logger logger) {
        digest = Md5Utils.shortMd5(context.getPackageName());
        logger.debug("DigestManager", "app digest " + digest);
    }

    public static DigestManager instance(Context context, Logger logger) {
        if (instance == null) {
            synchronized (DigestManager.class) {
                if (instance == null) instance = new DigestManager(context, logger);
            }
        }
        return instance;
    }
}
