package com.dianping.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread for the work that must not run on the main thread (cache reads and
 * writes), started on first use.
 */
public class Daemon {
    private static HandlerThread thread;

    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
