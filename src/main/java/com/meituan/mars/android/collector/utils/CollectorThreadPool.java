/*
 * Runs the collector's jobs one after another on a single background thread. Every caller shares
 * one instance, so a job starts only after every job handed in before it has finished.
 */
package com.meituan.mars.android.collector.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker for the collector's file writes and uploads, so they run in order.
 */
public class CollectorThreadPool {
    /**
     * The field is volatile so a thread that sees it non-null also sees the fully built pool; the
     * second null check inside the lock keeps two racing first callers from each creating a pool.
     */
    private static volatile CollectorThreadPool instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static CollectorThreadPool getInstance() {
        if (instance == null) {
            synchronized (CollectorThreadPool.class) {
                if (instance == null) {
                    instance = new CollectorThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
