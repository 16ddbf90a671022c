/*
 * Runs or posts Runnables on the main thread through one Handler bound to the main Looper, created
 * the first time it is needed. A call from the main thread with no delay runs inline; every other
 * case is queued, and removeFromMainThread cancels pending posts of that Runnable.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private static Handler mainHandler;

    private ThreadUtil() {

    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThreadDelayed(runnable, 0);
    }

    /**
     * 如果在主线程中且无delay则立即执行，其他情况插入到主线程队列中执行
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // A negative delay is treated as 0, so a delay of -5 from the main thread runs at once.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        if (isMainThread()
                && delayMillis == 0) {
            runnable.run();
        } else {
            postToMainThreadDelayed(runnable, delayMillis);
        }
    }

    public static void postToMainThread(Runnable runnable) {
        postToMainThreadDelayed(runnable, 0);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeFromMainThread(Runnable runnable) {
        // If the handler was never made, nothing can have been posted through it, so there is
        // nothing to cancel.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    public static boolean isMainThread() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return Thread.currentThread() == mainHandler.getLooper().getThread();
    }
}
