/*
 * Finds the name of the running process by reflecting on the framework's ActivityThread, and
 * caches it in static fields together with the app's package name. init fills both caches.
 * isMainProcess calls init lazily when either cache is empty, then compares the two, so
 * getCachedProcessName returns null until init or isMainProcess has run.
 */
package com.meituan.mars.android.libmain.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ProcessUtils {
    private static String processName;
    private static String packageName;

    /**
     * 获取当前进程名
     */
    @SuppressLint("PrivateApi")
    public static String getCurrentProcessName() {
        // This local shadows the cached field, so the lookup never updates the cache; only init
        // does.
        String processName = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, hence the null receiver; any failure along the
            // chain is printed and yields null.
            Object at = currentActivityThread.invoke(null);
            Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            processName = (String) getProcessName.invoke(at);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 初始化进程函数
     */
    public static void init(Context context) {
        processName = getCurrentProcessName();
        packageName = context.getPackageName();
    }

    /**
     * 获取缓存的进程名
     */
    public static String getCachedProcessName() {
        return processName;
    }

    /**
     * 当前进程是否是App的主进程
     */
    public static boolean isMainProcess(Context context) {
        if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(packageName)) {
            init(context);
        }
        // A name that couldn't be read counts as main. Otherwise, with package app.pkg, process
        // app.pkg gives true and app.pkg:remote gives false. A failed lookup leaves the cache
        // empty, so each later call retries init.
        return processName == null || processName.equalsIgnoreCase(packageName);
    }
}
