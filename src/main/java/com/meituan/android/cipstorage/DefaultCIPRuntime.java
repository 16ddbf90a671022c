/*
 * Provides the default task runtime. It runs serial work on one Looper thread named "cip#io" and
 * parallel work on a thread pool that hands tasks straight to threads. Repeating jobs are always
 * timed on the Looper thread, then either run there or are handed to the pool.
 */
package com.meituan.android.cipstorage;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultCIPRuntime implements ICIPRuntime {
    private final Handler handler;
    private final ExecutorService executor;

    public DefaultCIPRuntime() {
        HandlerThread handlerThread = new HandlerThread("cip#io");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The pool has 1 core thread, no maximum and a SynchronousQueue, so tasks are never
        // queued: each task that finds no idle thread starts a new one. Idle threads beyond the
        // core end after 60 seconds.
        executor =
                new ThreadPoolExecutor(
                        1,
                        Integer.MAX_VALUE,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new ThreadFactory() {
                            private final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
                            private final AtomicInteger threadCounter = new AtomicInteger(1);

                            @Override
                            public Thread newThread(Runnable task) {
                                // Threads are named "cip#1", "cip#2" and so on from the counter,
                                // and join the creating thread's group. A new Thread inherits
                                // daemon status and priority from its creator, so both are reset
                                // here to non-daemon and normal priority.
                                Thread thread =
                                        new Thread(
                                                threadGroup,
                                                task,
                                                "cip#" + threadCounter.getAndIncrement(),
                                                0L);
                                if (thread.isDaemon()) {
                                    thread.setDaemon(false);
                                }
                                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                                    thread.setPriority(Thread.NORM_PRIORITY);
                                }
                                return thread;
                            }
                        });
    }

    @Override
    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public void scheduleRepeating(final Runnable task, final long intervalMs, final boolean onHandler) {
        // The first run comes one interval after scheduling, and each run reposts itself. On the
        // handler the interval is counted from the end of the task. On the pool it is counted from
        // the hand-off, so slow runs can overlap. No handle is returned, so this class gives no
        // way to stop the repetition.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (onHandler) {
                            task.run();
                        } else {
                            executor.execute(task);
                        }
                        handler.postDelayed(this, intervalMs);
                    }
                },
                intervalMs);
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
