/*
 * A process-wide singleton that holds a cached thread pool for network work. getInstance builds it
 * lazily under double-checked locking, and postNet hands runnables to the pool. A runnable is
 * dropped silently when the pool is not ready or has been shut down.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    //子线程的线程池
    private ExecutorService netThreadPool;

    /**
     * Volatile so a thread calling postNet sees the flag that init set.
     */
    private volatile boolean init = false;

    private static volatile ThreadManager instance;

    private ThreadManager() {}

    /**
     * The instance is published only after init() runs, so postNet on it always finds the pool
     * ready.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    ThreadManager manager = new ThreadManager();
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public void init() {
        // 创建core线程数为0的线程池，有多个请求访问时开辟新的线程
        netThreadPool = Executors.newCachedThreadPool();
        init = true;
    }

    /**
     * 网络操作线程放入线程池
     */
    public void postNet(Runnable runnable) {
        // A runnable is skipped with no error when init has not run or the pool is shut down. An
        // OutOfMemoryError from creating a new thread is caught, so the caller keeps running.
        if (init && netThreadPool != null && !netThreadPool.isShutdown()) {
            try {
                netThreadPool.execute(runnable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

}
