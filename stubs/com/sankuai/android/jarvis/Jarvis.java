// Stand-in for the Jarvis thread pool SDK: hands out plain java.util.concurrent executors whose
// threads carry the given name.
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Jarvis {

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(final String name) {
        return Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
    }

    public static ThreadPoolExecutor newFixedThreadPool(final String name, int threads) {
        return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, name));
    }

    public static ExecutorService newCachedThreadPool(final String name) {
        return Executors.newCachedThreadPool(r -> new Thread(r, name));
    }

    /** A single worker thread, its tasks run in turn. */
    public static ExecutorService newExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    public static ExecutorService newSingleThreadExecutor(final String name) {
        return newExecutor(name);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(final String name, int core, int max, long keepAlive,
                                                           TimeUnit unit, BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(core, max, keepAlive, unit, queue, r -> new Thread(r, name));
    }

    public static ExecutorService newExecutorService(final String name) {
        return newCachedThreadPool(name);
    }

    private static final ExecutorService shared = newCachedThreadPool("jarvis-shared");

    /** The shared pool for short background tasks. */
    public static ExecutorService getExecutor() {
        return shared;
    }

    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }
}
