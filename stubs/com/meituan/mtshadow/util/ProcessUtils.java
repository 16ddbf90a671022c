// Stand-in for the MTShadow risk SDK's process helper: the process's name, and whether it is the
// app's main process (the one named after the package).
package com.meituan.mtshadow.util;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName());
    }
}
