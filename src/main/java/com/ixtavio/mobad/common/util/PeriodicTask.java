package com.ixtavio.mobad.common.util;

import android.os.SystemClock;

/**
 * Runs its callback when triggered, one run at a time: a trigger during a run is kept and runs once
 * the current run ends. After a successful run, triggers within the interval are dropped, and no
 * more runs start once maxRuns runs have succeeded.
 */
public class PeriodicTask {

    public interface Callback {
        void onRun(RenderRequest request);
    }

    /**
     * One run; it ends with the first call of {@link #onSuccess} or {@link #onFail}.
     */
    public class RenderRequest {
        private boolean ended;

        public void onSuccess() {
            end(this, true);
        }

        public void onFail() {
            end(this, false);
        }
    }

    private final Callback callback;
    private final int maxRuns;
    private final long intervalMs;
    private RenderRequest running;
    private boolean pending;
    private int successes;
    private long lastSuccessAt;

    public PeriodicTask(Callback callback) {
        this(callback, 0);
    }

    public PeriodicTask(Callback callback, long intervalMs) {
        this(callback, Integer.MAX_VALUE, intervalMs);
    }

    public PeriodicTask(Callback callback, int maxRuns, long intervalMs) {
        this.callback = callback;
        this.maxRuns = maxRuns;
        this.intervalMs = intervalMs;
    }

    public void trigger() {
        RenderRequest request;
        synchronized (this) {
            if (null != running) {
                pending = true;
                return;
            }
            if (successes >= maxRuns
                    || (successes > 0 && SystemClock.elapsedRealtime() - lastSuccessAt < intervalMs)) {
                return;
            }
            request = running = new RenderRequest();
        }
        callback.onRun(request);
    }

    private void end(RenderRequest request, boolean success) {
        synchronized (this) {
            if (request.ended || running != request) {
                return;
            }
            request.ended = true;
            running = null;
            if (success) {
                successes++;
                lastSuccessAt = SystemClock.elapsedRealtime();
            }
            if (!pending) {
                return;
            }
            pending = false;
        }
        trigger();
    }
}
