/*
 * Runs the location SDK's background tasks on one shared pool reached through getInstance. submit
 * hands a task to that pool and returns its Future.
 */
package com.meituan.android.common.locate.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Background work of the location SDK that may block, such as the network probe.
 */
public class LocateThreadPool {
    private static final LocateThreadPool INSTANCE = new LocateThreadPool();
    /**
     * A cached pool makes threads on demand and reuses idle ones. Every thread is named
     * "locate-pool".
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "locate-pool");
            // Daemon threads do not stop the runtime from exiting while tasks are still pending.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static LocateThreadPool getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
