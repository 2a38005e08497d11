package com.ixtavio.mobad.common.util;

/**
 * One delayed run of a runnable on the main thread; scheduling again replaces the pending run.
 */
public class RenderScheduler {

    private final MainThreadPoster poster;
    private final Runnable runnable;

    public RenderScheduler(MainThreadPoster poster, Runnable runnable) {
        this.poster = poster;
        this.runnable = runnable;
    }

    public void schedule(long delayMs) {
        MainThreadPoster.getHandler().removeCallbacks(runnable);
        MainThreadPoster.getHandler().postDelayed(runnable, delayMs);
    }

    public void cancel() {
        MainThreadPoster.getHandler().removeCallbacks(runnable);
    }
}
