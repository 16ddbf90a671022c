/*
 * RefClass fills these mirror fields while TYPE is being initialised. If the class cannot be
 * loaded, TYPE and both handles stay null.
 */
package com.meituan.banma.arbiter.mirror.android.app;

import android.os.Handler;

import com.meituan.banma.arbiter.mirror.RefClass;
import com.meituan.banma.arbiter.mirror.RefObject;
import com.meituan.banma.arbiter.mirror.RefStaticMethod;

/**
 * Mirrors android.app.ActivityThread: the current thread object and its H handler.
 */
public class ActivityThread {
    /**
     * Static initialisers run in textual order, so a field below given an initialiser would
     * overwrite what this load set.
     */
    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static RefStaticMethod<Object> currentActivityThread;
    public static RefObject<Handler> mH;
}
