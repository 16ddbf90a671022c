package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The location SDK's own looper thread: the master locator, its listeners and the loaders'
 * timeouts all run on it, one at a time, off the app's main thread.
 */
public class FakeMainThread extends HandlerThread {
    private static FakeMainThread instance;
    private Handler handler;

    private FakeMainThread() {
        super("FakeMainThread");
    }

    public static synchronized FakeMainThread getInstance() {
        if (instance == null || !instance.isAlive()) {
            instance = new FakeMainThread();
            instance.start();
            instance.handler = new Handler(instance.getLooper());
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
