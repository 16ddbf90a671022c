/*
 * Runs tasks on a cached thread pool, optionally after a delay that is timed by a Handler on the
 * main looper. Once shutdown is called the pool is never recreated, so an instance is single-use:
 * later posts are dropped and pending delayed tasks are cancelled.
 */
package com.meituan.android.yoda.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Farmer {

    private ExecutorService executor;
    private Handler handler;

    private Farmer() {
        executor = Executors.newCachedThreadPool();
    }

    public static Farmer create() {
        return new Farmer();
    }

    /**
     * Used by the delayed Handler callback. Rechecking the stop state here skips a task whose
     * delay runs out after shutdown.
     */
    final void execute(Runnable runnable) {
        if (!isStopped()) {
            executor.execute(runnable);
        }
    }

    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public Farmer post(final Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public Farmer postDelayed(final Runnable runnable, long delayMillis) {
        if (!isStopped()) {
            // A zero or negative delay skips the Handler and goes straight to the pool.
            if (delayMillis <= 0) {
                executor.execute(runnable);
            } else {
                initHandler();
                // The Handler only waits out the delay on the main looper; the task itself still
                // runs on the pool.
                handler.postDelayed(() -> execute(runnable), delayMillis);
            }
        }
        // Returns this, so posts can be chained.
        return this;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public boolean isStopped() {
        return executor == null || executor.isShutdown() || executor.isTerminated();
    }
}
