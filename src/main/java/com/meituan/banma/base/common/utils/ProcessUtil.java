package com.meituan.banma.base.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

public class ProcessUtil {
    public static final String TAG = "ProcessUtil";
    private static String currentProcessName;

    public static String getProcessName(int pid) {
        try {
            String cmdline = "/proc/" + pid + "/cmdline";
            if (FileUtil.exists(cmdline)) {
                StringBuilder str = FileUtil.readFile(cmdline, "UTF-8");
                if (str != null) {
                    // cmdline is NUL-separated; the first entry is the process name
                    return str.toString().split("\u0000")[0];
                }
            }
        } catch (Exception e) {
            if (CommonAgent.isDebugMode()) {
                throw e;
            }
            LogUtils.errorObject(TAG, Log.getStackTraceString(e));
        }
        return "unknown";
    }

    public static String getCurrentProcessName() {
        if (currentProcessName == null) {
            synchronized (ProcessUtil.class) {
                if (currentProcessName == null) {
                    currentProcessName = getProcessName(android.os.Process.myPid());
                }
            }
        }
        return currentProcessName;
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), getCurrentProcessName());
    }

    public static String getProcessTag(Context context) {
        String processName = getCurrentProcessName();
        if (context.getPackageName().equals(processName)) {
            return "main";
        }
        if (!TextUtils.isEmpty(processName)) {
            int index = processName.lastIndexOf(":");
            if (!(index == -1 || index + 1 >= processName.length())) {
                return processName.substring(index + 1);
            }
        } else {
            processName = "unknown";
        }
        return processName;
    }

    public static boolean isProcessRunning(Context context, String appProcessName) {
        boolean isRunning = false;
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
                if (TextUtils.equals(appProcess.processName, appProcessName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.errorObject(TAG, e.getMessage());
        }
        return isRunning;
    }
}
