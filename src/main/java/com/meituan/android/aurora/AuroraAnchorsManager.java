/*
 * Process-wide singleton that forwards anchor registrations to AuroraAnchorsRuntime and runs
 * AuroraTask instances on the main thread, telling the runtime when a task starts unless its key
 * is -2.
 */
package com.meituan.android.aurora;

import android.support.annotation.MainThread;

import java.util.List;

class AuroraAnchorsManager {
    private static volatile AuroraAnchorsManager instance;

    private AuroraAnchorsManager() {
    }

    static synchronized AuroraAnchorsManager getInstance() {
        if (instance == null) {
            synchronized (AuroraAnchorsManager.class) {
                if (instance == null) {
                    instance = new AuroraAnchorsManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns this so addAnchor and addAnchors calls can be chained on the instance.
     */
    AuroraAnchorsManager addAnchor(int key, String task) {
        AuroraAnchorsRuntime.addAnchor(key, task);
        return this;
    }

    AuroraAnchorsManager addAnchors(int key, List<String> tasks) {
        AuroraAnchorsRuntime.addAnchors(key, tasks);
        return this;
    }

    /**
     * Calls AuroraUtils.ensureMainThread first, rejects a null task, then starts the task before
     * notifying the runtime, so the runtime hears of the start only after start() returns.
     */
    @MainThread
    synchronized void runTask(int key, AuroraTask task) {
        AuroraUtils.ensureMainThread();
        if (task == null) {
            throw new RuntimeException("can no run a task that was null !");
        }
        task.start();
        if (-2 != key) {
            AuroraAnchorsRuntime.onTaskStarted(key);
        }
    }
}
