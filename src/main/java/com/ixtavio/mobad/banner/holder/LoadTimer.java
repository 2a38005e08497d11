package com.ixtavio.mobad.banner.holder;

import android.os.Handler;
import android.os.Looper;

/**
 * The time limit of one GDT load: the first of the SDK's answer and the time-out counts, the other
 * is dropped.
 */
public class LoadTimer {
    /** The error code of a load the SDK did not answer in time. */
    public static final int TIMEOUT = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask;
    private boolean waiting;

    /** Starts a load; onTimeout runs after timeoutMs (none when 0 or less) unless answered before. */
    public synchronized void start(int timeoutMs, final Runnable onTimeout) {
        if (null != timeoutTask) {
            main.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        waiting = true;
        if (timeoutMs > 0) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (answer()) {
                        onTimeout.run();
                    }
                }
            };
            main.postDelayed(timeoutTask, timeoutMs);
        }
    }

    /** The SDK answered: true when the load was still waiting, false when it had timed out. */
    public synchronized boolean answer() {
        if (null != timeoutTask) {
            main.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        boolean wasWaiting = waiting;
        waiting = false;
        return wasWaiting;
    }
}
