/*
 * Runs tasks on at most two background threads through one lazily created shared instance; tasks
 * beyond two wait in a queue.
 */
package com.meituan.mars.android.libmain.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The location library's pool for downloads and uploads, off the locate thread.
 */
public class LocateThreadPool {
    private static volatile LocateThreadPool instance;
    private final ExecutorService executor;

    private LocateThreadPool() {
        // The queue has no bound, so a third task waits instead of being rejected, and the maximum
        // of 2 threads is never exceeded.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Both threads end after 30 s without work, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static LocateThreadPool getInstance() {
        if (instance == null) {
            synchronized (LocateThreadPool.class) {
                if (instance == null) {
                    instance = new LocateThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
