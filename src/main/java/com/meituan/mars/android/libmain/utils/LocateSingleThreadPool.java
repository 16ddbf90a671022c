/*
 * Runs the tasks it is given one at a time on a single background thread, in the order they were
 * submitted, through one lazily created shared instance.
 */
package com.meituan.mars.android.libmain.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker, so the tasks given to it (log file writes) run in order.
 */
public class LocateSingleThreadPool {
    private static volatile LocateSingleThreadPool instance;
    /**
     * The executor is never shut down here; if a task throws, the executor starts a new thread for
     * the following tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static LocateSingleThreadPool getInstance() {
        if (instance == null) {
            synchronized (LocateSingleThreadPool.class) {
                if (instance == null) {
                    instance = new LocateSingleThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
