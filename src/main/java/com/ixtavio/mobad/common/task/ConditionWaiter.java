package com.ixtavio.mobad.common.task;

import android.os.SystemClock;

import com.ixtavio.cmn.an.thread.ThreadPool;

/**
 * Waits for a condition, checking it at most checks times within maxWaitMs, then runs the task
 * whether or not the condition came true; a cancelled wait runs nothing.
 */
public class ConditionWaiter {

    public interface Condition {
        boolean isReady();

        boolean isCancelled();
    }

    /** async: wait on the background pool instead of the calling thread. */
    public static void waitFor(final long maxWaitMs, final int checks, final Condition condition, final Runnable task, boolean async) {
        Runnable wait = new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                for (int i = 0; i < checks && !condition.isReady(); i++) {
                    if (condition.isCancelled()) {
                        return;
                    }
                    // The time left is shared out between the checks left.
                    long delay = (maxWaitMs - (SystemClock.elapsedRealtime() - start)) / (checks - i);
                    if (delay <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (!condition.isCancelled()) {
                    task.run();
                }
            }
        };
        if (async) {
            ThreadPool.execute(wait);
        } else {
            wait.run();
        }
    }
}
