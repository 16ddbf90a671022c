/*
 * Runs work on three targets: a pooled scheduled executor, the main-thread handler, and a lazily
 * created single file-IO thread. Each `post` or `execute` method checks
 * `CommonAgent.isDebugMode()` at call time and, when on, wraps the task in `WrapRunnable`. That
 * wrapper logs the run time and toasts when it exceeds a per-thread limit. `SerialExecutor` chains
 * tasks one at a time on the same shared pool.
 */
package com.meituan.banma.base.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.utils.BmToast;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pool, main-thread handler and file-IO handler.
 * In debug mode posted tasks are wrapped to measure their elapsed time.
 */
public class ThreadManager {

    private static final String TAG = "ThreadManager";
    /**
     * Limits in milliseconds: main-thread tasks over 300 and pool or file-IO tasks over 6000
     * trigger a debug toast.
     */
    private static final int SLOW_MAIN_THREAD_MS = 300;
    private static final int SLOW_TASK_MS = 6000;
    /**
     * Passed to `createExecutor` in the static block as the pool's core and maximum thread counts.
     */
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 6;

    private static HandlerThread fileIoThread;
    private static volatile Handler fileIoHandler;

    private static Thread mainThread;
    /**
     * Bound to the main looper at class load, so posted tasks always run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Numbers threads "AsyncTask #1", "AsyncTask #2" and so on with one counter shared by every
     * thread this factory makes.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private static ScheduledThreadPoolExecutor executor;

    static {
        // mainThread is taken from the main looper, so it is the UI thread whichever thread
        // first loads this class.
        executor = createExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, THREAD_FACTORY);
        mainThread = Looper.getMainLooper().getThread();
    }

    private static ScheduledThreadPoolExecutor createExecutor(int corePoolSize, int maxPoolSize, ThreadFactory threadFactory) {
        ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(corePoolSize, threadFactory);
        scheduledExecutor.setMaximumPoolSize(maxPoolSize);
        // Threads above the core count end after one idle second.
        scheduledExecutor.setKeepAliveTime(1L, TimeUnit.SECONDS);
        scheduledExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Reads the synthetic `this$0` field, which holds the enclosing instance of an
                // inner or anonymous class, to name the outer class. It falls back to the
                // runnable's own class. The handler always throws, so the submitting caller sees
                // the rejection.
                String detail = null;
                try {
                    Field threadField = r.getClass().getDeclaredField("this$0");
                    threadField.setAccessible(true);
                    detail = threadField.get(r).getClass().getName();
                } catch (Exception e) {
                    detail = r.getClass().getName();
                }
                throw new RejectedExecutionException("Task " + detail + " rejected from " + executor.toString());
            }
        });
        return scheduledExecutor;
    }


    public static Handler getFileIoHandler() {
        // Double-checked lazy creation; the volatile field lets other threads see the handler only
        // once it is fully built. The thread is started on first use and this class never stops
        // it.
        if (fileIoHandler == null) {
            synchronized (ThreadManager.class) {
                if (fileIoHandler == null) {
                    fileIoThread = new HandlerThread("file_io");
                    fileIoThread.start();
                    fileIoHandler = new Handler(fileIoThread.getLooper());
                }
            }
        }
        return fileIoHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static ScheduledExecutorService getExecutor() {
        return executor;
    }

    public static void postToFileIo(Runnable task) {
        // The debug check happens per post, so toggling the mode affects only tasks posted
        // afterwards.
        if (CommonAgent.isDebugMode()) {
            getFileIoHandler().post(new WrapRunnable(task));
        } else {
            getFileIoHandler().post(task);
        }
    }

    public static void execute2(Runnable task) {
        if (CommonAgent.isDebugMode()) {
            executor.execute(new WrapRunnable(task));
        } else {
            executor.execute(task);
        }
    }

    /**
     * `delay` is in milliseconds; a rejection thrown by the pool's handler propagates to the
     * caller.
     */
    public static void schedule(Runnable task, long delay) {
        Runnable warp = task;
        if (CommonAgent.isDebugMode()) {
            warp = new WrapRunnable(task);
        }
        executor.schedule(warp, delay, TimeUnit.MILLISECONDS);
    }

    public static void postToMain(Runnable task) {
        if (CommonAgent.isDebugMode()) {
            getMainHandler().post(new WrapRunnable(task));
        } else {
            getMainHandler().post(task);
        }
    }

    /**
     * Each call returns a new instance, and ordering holds only within one instance, so callers
     * must reuse the returned executor.
     */
    public static Executor getSerialExecutor() {
        return new SerialExecutor();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }


    /**
     * Times its task and reports slow ones; the measured time covers only the run itself, not
     * queue wait, and nothing is logged if the task throws.
     */
    private static class WrapRunnable implements Runnable {
        private Runnable task;

        public WrapRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A null task is a no-op with no log entry.
            if (task == null) {
                return;
            }
            long time = SystemClock.elapsedRealtime();
            task.run();
            long cost = SystemClock.elapsedRealtime() - time;
            LogUtils.info(TAG, getTaskName() + " cost: " + cost);
            // For example, a 350 ms task on the main thread gets a toast, while the same task on a
            // pool thread stays silent until it exceeds 6000 ms.
            if (ThreadManager.isMainThread()) {
                if (cost > SLOW_MAIN_THREAD_MS && CommonAgent.isDebugMode()) {
                    BmToast.showToast(getTaskName() + "耗时超过 " + SLOW_MAIN_THREAD_MS + " ms, 需要优化");
                }
            } else {
                if (cost > SLOW_TASK_MS && CommonAgent.isDebugMode()) {
                    BmToast.showToast(getTaskName() + "耗时超过 " + SLOW_TASK_MS + " ms, 请检查代码逻辑");
                }
            }
        }

        private String getTaskName() {
            // Starts from the task's own class and switches to the enclosing class when the task
            // is an inner or anonymous class, since those names are usually more readable.
            String name = task.getClass().getName();
            try {
                Field threadField = task.getClass().getDeclaredField("this$0");
                threadField.setAccessible(true);
                name = threadField.get(task).getClass().getName();
            } catch (Exception e) {
                // 没有外部类时使用任务自身的类名
            }
            return name;
        }
    }

    /**
     * Runs tasks one after another in submission order, each on the shared pool rather than on a
     * dedicated thread.
     */
    private static class SerialExecutor implements Executor {

        final Queue<Runnable> tasks = new LinkedList<>();
        Runnable activeTask;

        @Override
        public synchronized void execute(final Runnable runnable) {
            // The `finally` block starts the next queued task even when this one throws, so one
            // failure does not stall the queue.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Kicks off the chain only when idle; otherwise the running wrapper will pick this
            // task up when it finishes.
            if (activeTask == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized together with `execute`; an empty queue sets `activeTask` back to null,
         * which marks the executor idle.
         */
        protected synchronized void scheduleNext() {
            if ((activeTask = tasks.poll()) != null) {
                executor.execute(activeTask);
            }
        }
    }
}
