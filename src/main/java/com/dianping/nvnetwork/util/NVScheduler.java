/*
 * Holds two shared thread pools for network work: ioExecutor for direct submission, and a larger
 * executor exposed as an RxJava Scheduler. Both start with no threads, create them on demand and
 * let idle ones end after thirty seconds.
 */
package com.dianping.nvnetwork.util;

import android.support.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class NVScheduler {

    public static ThreadPoolExecutor ioExecutor;

    static {
        // 构造一个线程池
        ioExecutor = new ThreadPoolExecutor(0, 5,
                30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable runnable) {
                        // Thread names are numbered from 1 per pool, for example nvPool_1.
                        return new Thread(runnable, "nvPool_" + threadNumber.getAndIncrement());
                    }
                });
    }

    /**
     * Same hand-off design with up to twenty threads, named nv_scheduler_ followed by a counter
     * starting at 1.
     */
    private static ThreadPoolExecutor schedulerExecutor = new ThreadPoolExecutor(0, 20,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "nv_scheduler_" + threadNumber.getAndIncrement());
                }
            });

    public final static Scheduler scheduler = Schedulers.from(schedulerExecutor);

}
