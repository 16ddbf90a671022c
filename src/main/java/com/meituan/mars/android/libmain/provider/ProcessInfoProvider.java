/*
 * Works out, on first use, which process of the app the code runs in, and answers whether it is
 * the main one by comparing that name with the package name. The name is read once in the
 * constructor and kept in a double-checked singleton, so later calls with other contexts get the
 * same answer.
 */
package com.meituan.mars.android.libmain.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Name of the current process; the main process is the one named like the package.
 */
public class ProcessInfoProvider {
    private static volatile ProcessInfoProvider instance;
    private final String processName;
    private final String packageName;

    private ProcessInfoProvider(Context context) {
        this.packageName = context.getPackageName();
        this.processName = readProcessName(context);
    }

    public static ProcessInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessInfoProvider.class) {
                if (instance == null) {
                    instance = new ProcessInfoProvider(context.getApplicationContext() == null ? context : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * On API 28 and up the platform gives the name directly. Before that, the running processes
     * are searched for this pid, and with no match the package name is used, which makes the
     * process count as main.
     */
    private static String readProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getPackageName();
    }

    public String getProcessName() {
        return processName;
    }

    public boolean isMainProcess() {
        // An empty name also counts as main; e.g. "app:push" against package "app" is a
        // sub-process, while "app" itself is main.
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, packageName);
    }

    public boolean isSubProcess() {
        return !isMainProcess();
    }
}
