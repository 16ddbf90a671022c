/*
 * Runs repeating tasks on one shared scheduled thread: a task runs immediately, then again delayMs
 * after each run that returns true, and stops when it returns false or is cancelled. The futures
 * map, guarded by its own monitor, holds each task's latest future and also marks the task as
 * still active.
 */
package com.meituan.snare;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class LoopTaskManager {

    private static final String THREAD_NAME = "snare_loop_task";
    private static final LoopTaskManager INSTANCE = new LoopTaskManager();

    private final ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor(THREAD_NAME);
    private final ConcurrentHashMap<LoopTask, ScheduledFuture<?>> futures = new ConcurrentHashMap<>(16);

    private LoopTaskManager() {
    }

    public static LoopTaskManager getInstance() {
        return INSTANCE;
    }

    void schedule(final long delayMs, final LoopTask task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (task.execute()) {
                    synchronized (futures) {
                        // A cancel that removed the task between runs ends the chain here instead
                        // of scheduling another run.
                        if (futures.containsKey(task)) {
                            ScheduledFuture future = executor.schedule(this, delayMs, TimeUnit.MILLISECONDS);
                            futures.put(task, future);
                        }
                    }
                } else {
                    cancel(task);
                }
            }
        };

        synchronized (futures) {
            // The first run has zero delay; only the later runs wait delayMs.
            ScheduledFuture future = executor.schedule(runnable, 0, TimeUnit.MILLISECONDS);
            futures.put(task, future);
        }
    }

    void cancel(LoopTask task) {
        synchronized (futures) {
            ScheduledFuture future = futures.get(task);
            if (future != null) {
                // Passing true interrupts a run in progress; removing the entry also blocks the
                // next reschedule.
                future.cancel(true);
            }
            futures.remove(task);
        }
    }

    interface LoopTask {
        boolean execute();
    }
}
