/*
 * Lazily creates one shared Handler bound to the main looper, using double-checked locking on a
 * volatile field, and posts runnables to it from any thread.
 */
package com.ixtavio.mobad.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainThreadPoster {

    private static volatile MainThreadPoster instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        // The unlocked volatile read lets later calls skip the lock. The second check inside the
        // lock stops two racing threads from each creating an instance.
        if (null == instance) {
            synchronized (MainThreadPoster.class) {
                if (null == instance) {
                    instance = new MainThreadPoster();
                }
            }
        }
        return instance;
    }

    public static Handler getHandler() {
        return getInstance().handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
