/*
 * Finds the name of the current process and compares it with the package name, to tell the main
 * process from the package's other processes. After the first successful lookup the name is cached
 * in a static field. It comes from Application.getProcessName on Android P and later, and from
 * /proc/self/cmdline before that. When both fail and a Context is given, it comes from the
 * ActivityManager's list of running processes.
 */
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ProcessUtils {

    private static volatile String currentProcessName;

    private ProcessUtils() {
    }

    /**
     * Name of the process this code runs in, or null when it can't be found.
     */
    public static String getCurrentProcessName() {
        // A null result is not cached, so a failed lookup is tried again on the next call; two
        // threads may look it up at the same time, which only repeats the work.
        if (currentProcessName == null) {
            currentProcessName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName() : readCmdline();
        }
        return currentProcessName;
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // cmdline holds the arguments separated by zero bytes, the first being the process
            // name; only the first 256 bytes are read.
            byte[] buffer = new byte[256];
            // read gives -1 for an empty file, which skips the loop and returns null.
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String getCurrentProcessName(Context context) {
        String name = getCurrentProcessName();
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        return name;
    }

    /**
     * The main process is the one named like the package.
     */
    public static boolean isMainProcess(Context context) {
        // Returns false for a null context or when the name cannot be found.
        return context != null && TextUtils.equals(context.getPackageName(), getCurrentProcessName(context));
    }

    /**
     * True when this process is the package's process of the given suffix, such as ":dppushservice".
     */
    public static boolean isInProcess(Context context, String suffix) {
        return context != null && TextUtils.equals(context.getPackageName() + suffix, getCurrentProcessName(context));
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
