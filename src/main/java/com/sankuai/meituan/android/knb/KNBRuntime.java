package com.sankuai.meituan.android.knb;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The container's background work: a pool for work that may run side by side, and one ordered
 * thread for posted and delayed work.
 */
public final class KNBRuntime {

    private static volatile KNBRuntime instance;

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler handler;

    private KNBRuntime() {
        HandlerThread thread = new HandlerThread("knb-runtime");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static KNBRuntime getInstance() {
        if (instance == null) {
            synchronized (KNBRuntime.class) {
                if (instance == null) {
                    instance = new KNBRuntime();
                }
            }
        }
        return instance;
    }

    public static KNBRuntime getRuntime() {
        return getInstance();
    }

    public void executeAsync(Runnable task) {
        pool.execute(task);
    }

    public void executeInBackground(Runnable task) {
        handler.post(task);
    }

    /**
     * False when the task could not be queued.
     */
    public boolean submit(Runnable task) {
        try {
            pool.execute(task);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }
}
