/*
 * Provides one process-wide set of threads for metrics work: a worker HandlerThread, two
 * single-thread executors, a cached pool and a handler on the main looper. getInstance creates and
 * starts them lazily. Every submit method does nothing once initialized is false. stopThreads or
 * destroy shut the threads down.
 */
package com.meituan.metrics.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meituan.metrics.Metrics;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadManager {

    private static volatile ThreadManager instance;

    private ExecutorService cachedThreadPool;

    private ExecutorService secondSingleThreadExecutor;

    private ExecutorService singleThreadExecutor;

    private HandlerThread handlerThread;


    private Handler workerHandler;

    private Handler mainHandler;

    /**
     * Cleared first by stopThreads, so later submissions are dropped instead of reaching stopped
     * threads.
     */
    private volatile boolean initialized = false;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    ThreadManager manager = new ThreadManager();
                    // Threads are started before the instance is published through the volatile
                    // field, so no caller gets a manager without handlers.
                    manager.startThreads();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Stops the threads and clears the instance, so the next getInstance creates and starts a
     * fresh set.
     */
    public static void destroy() {
        if (instance != null) {
            instance.stopThreads();
        }
        instance = null;
    }

    /**
     * On the main thread the callable runs directly. From any other thread it is posted to the
     * main handler, and the caller blocks until it finishes. Any exception is printed and gives
     * null.
     */
    public <T>  T runOnMainThreadAndGet(Callable<T> callable) {
        try {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                return  callable.call();
            } else {
                FutureTask<T> futureTask = new FutureTask<>(callable);
                mainHandler.post(futureTask);
                return futureTask.get();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startThreads() {
        handlerThread = new HandlerThread("ThreadManager");
        cachedThreadPool = Executors.newCachedThreadPool();
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        secondSingleThreadExecutor = Executors.newSingleThreadExecutor();
        handlerThread.start();

        // handlerThread.start() must come first, because the worker handler needs that thread's
        // looper.
        workerHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }

    public void postTask(final Task task) {
        if (initialized && workerHandler != null) {
            workerHandler.post(task);
        }
    }

    /**
     * The first run comes after startTime ms. After each run the wrapper reposts itself timeGap ms
     * later. Task.run swallows exceptions, so a failing task keeps repeating. For example,
     * startTime 0 and timeGap 1000 runs now and then about every second.
     */
    public void postRepeating(final Task task, final long startTime, final long timeGap) {
        if (initialized && workerHandler != null) {
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    workerHandler.postDelayed(this, timeGap);
                }
            }, startTime);
        }
    }

    /**
     * Tasks run one at a time, in submission order, on the single executor thread.
     */
    public void executeSingle(Task task) {
        if (initialized && singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            try {
                singleThreadExecutor.execute(task);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }


    public void executeSecondary(Task task) {
        if (initialized && secondSingleThreadExecutor != null && !secondSingleThreadExecutor.isShutdown()) {
            try {
                secondSingleThreadExecutor.execute(task);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a started manager, because it uses the thread and executors directly. The main handler
     * is left as is.
     */
    public void stopThreads() {
        initialized = false;
        handlerThread.quit();
        singleThreadExecutor.shutdown();
        cachedThreadPool.shutdown();
        secondSingleThreadExecutor.shutdown();
    }

    public void executeCached(final Task task) {
        if (initialized && cachedThreadPool != null && !cachedThreadPool.isShutdown()) {
            try {
                cachedThreadPool.execute(task);
            } catch (InternalError e) {
                Metrics.reportException(e, 1, "safeRun", false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops only the secondary executor. Later executeSecondary calls are then dropped by its
     * isShutdown check.
     */
    public void shutdownSecondary() {
        if (secondSingleThreadExecutor != null && !secondSingleThreadExecutor.isShutdown()) {
            secondSingleThreadExecutor.shutdown();
        }
    }

}
