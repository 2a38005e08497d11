package com.ixtavio.mobad.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's task thread: one thread that runs the tasks in the order they were dispatched.
 */
public class TaskDispatcher {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mobad-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void dispatch(Runnable task) {
        EXECUTOR.execute(task);
    }
}
