/*
 * Sends background work to one named single-thread scheduled executor, so tasks from execute and
 * executeDelayed run one at a time. It also posts to the main thread through a lazily created
 * Handler.
 */
package com.meituan.android.memoryleakmonitor;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocalExecutor {

    private final static LocalExecutor instance = new LocalExecutor();
    private static final ScheduledExecutorService scheduler = Jarvis.newSingleThreadScheduledExecutor("memoryleakmonitor");

    private Handler mainHandler;
    private volatile boolean initialized = false;

    private LocalExecutor() {
    }

    public static LocalExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        ensureMainHandler();
        scheduler.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        ensureMainHandler();
        scheduler.schedule(runnable,delayMillis, TimeUnit.MILLISECONDS);
    }

    void postToMainThread(Runnable runnable) {
        ensureMainHandler();
        mainHandler.post(runnable);
    }

    /**
     * The synchronized check of the volatile flag creates the Handler once, and each entry point
     * calls this first, so mainHandler is set before postToMainThread uses it.
     */
    private synchronized void ensureMainHandler() {
        if (initialized) return;
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }
}
