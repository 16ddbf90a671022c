/*
 * Provides one shared background HandlerThread for posting work, created lazily on the first
 * getInstance. Its thread subclass catches any throwable escaping the message loop, reports it
 * through CrashReporter and re-enters Looper.loop, so later messages are still processed. quit
 * stops the loop but leaves the instance in place.
 */
package com.meituan.mars.android.libmain.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LocateMainThread {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocateMainThread instance;
    private Handler handler;
    private HandlerThread workerThread;

    private LocateMainThread() {
        workerThread = new safetyHandlerThread("locateThread");
        workerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // bound to that thread.
        handler = new Handler(workerThread.getLooper());
    }

    public static LocateMainThread getInstance() {
        if (instance == null) {
            synchronized (LocateMainThread.class) {
                if (instance == null)
                    instance = new LocateMainThread();
            }
        }
        return instance;
    }

    public static void quit() {
        if (instance != null && instance.workerThread != null)
            instance.workerThread.quit();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public Handler getHandler() {
        return this.handler;
    }

    public Looper getLooper() {
        return this.handler.getLooper();
    }

    private static class safetyHandlerThread extends HandlerThread {

        public safetyHandlerThread(String name) {
            super(name);
        }

        /**
         * Each throwable is reported and the loop is re-entered on the same looper. The method
         * returns only when Looper.loop ends normally, as after quit.
         */
        private void loopForever() {
            for (; ; ) {
                try {
                    Looper.loop();
                    return;
                } catch (Throwable e) {
                    CrashReporter.reportCrash(e);
                    LogUtils.log(getClass(), e);
                }
            }
        }

        @Override
        public void run() {
            try {
                super.run();
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
                CrashReporter.reportCrash(e);
                loopForever();
            }

        }
    }
}
