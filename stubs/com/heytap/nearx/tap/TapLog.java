package com.heytap.nearx.tap;

import android.util.Log;

/** Stand-in for the OkHttp fork's platform log (outside code): logcat, with levels as android.util.Log's. */
public class TapLog {
    private static final TapLog INSTANCE = new TapLog();

    public static TapLog get() {
        return INSTANCE;
    }

    public void log(int level, String msg, Throwable t) {
        Log.println(level, "TapHttp", t == null ? msg : msg + ": " + t);
    }
}
