/*
 * Reads facts about the running app from a Context and loads the native library. The version code
 * and name come from getPackageInfo, and the main-process check comes from getProcessName. The
 * library can be loaded through SoLoader or through System.loadLibrary, and each loader reports
 * success as a boolean. Every method is static and no state is shared between them. Caught
 * failures are logged through MTGuardLog and become a default return value instead of being
 * thrown.
 */
package com.meituan.android.common.utils.mtguard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.facebook.soloader.SoLoader;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 提供获取context里信息
 */

public class MTGUtils {

    /**
     * Queries this app's own package through the application context, passing the flag value as
     * given; any exception is logged and gives null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 16384);
        } catch (Exception e) {
            MTGuardLog.error(e);
        }
        return packageInfo;
    }

    /**
     * Uses the activity service to scan the running app processes for the entry whose pid matches.
     * Returns null when the service or its list is missing, or when nothing matches.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager activityService = (ActivityManager) context.getSystemService("activity");
        if (activityService == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityService.getRunningAppProcesses();
        if (appProcessList == null) {
            return null;
        }
        ActivityManager.RunningAppProcessInfo appProcess = null;
        for (ActivityManager.RunningAppProcessInfo process : appProcessList) {
            if (process.pid == pid) {
                appProcess = process;
                break;
            }
        }
        if (appProcess != null) {
            return appProcess.processName;
        }
        return null;
    }


    /**
     * Returns -1 and logs when the context is null; otherwise returns the versionCode read via
     * getPackageInfo.
     */
    public static int getVC(Context cxt) {
        int vc = -1;
        if (cxt == null) {
            MTGuardLog.error("context is null");
        } else {
            vc = getPackageInfo(cxt).versionCode;
        }
        return vc;
    }

    /**
     * Same shape as getVC for versionName, with "" as the null-context result.
     */
    public static String getVN(Context cxt) {
        String vn = "";
        if (cxt == null) {
            MTGuardLog.error("context is null");
        } else {
            vn = getPackageInfo(cxt).versionName;
        }
        return vn;
    }

    /**
     * True only when the current pid's process name equals the package name; for package "pkg", a
     * process named "pkg:remote" gives false, and so does an unknown name.
     */
    public static Boolean isMainProcess(Context ctx) {
        int pid = android.os.Process.myPid();
        String processName = getProcessName(ctx, pid);
        if (processName == null) return false;
        String packageName = ctx.getApplicationContext().getPackageName();
        if (packageName != null && packageName.equals(processName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; result turns
     * true only if loadLibrary returns normally.
     */
    public static boolean loadLibSoLoader() {
        boolean result = false;
        try {
            SoLoader.loadLibrary("MTGuard".toLowerCase(Locale.getDefault()));
            result = true;
        } catch (UnsatisfiedLinkError e) {
            MTGuardLog.error(e);
        } catch (SecurityException e) {
            MTGuardLog.error(e);
        } catch (NullPointerException e) {
            MTGuardLog.error(e);
        } catch (Exception e) {
            MTGuardLog.error(e);
        }
        return result;
    }

    /**
     * Same as loadLibSoLoader but loads through System.loadLibrary.
     */
    public static boolean loadLibSystem() {
        boolean result = false;
        try {
            System.loadLibrary("MTGuard".toLowerCase(Locale.getDefault()));
            result = true;
        } catch (UnsatisfiedLinkError e) {
            MTGuardLog.error(e);
        } catch (SecurityException e) {
            MTGuardLog.error(e);
        } catch (NullPointerException e) {
            MTGuardLog.error(e);
        } catch (Exception e) {
            MTGuardLog.error(e);
        }
        return result;
    }
}
