/*
 * Tells whether the current process is ranked background, by finding it by name among the
 * ActivityManager's running processes.
 */
package com.sankuai.meituan.android.knb.util;

import android.app.ActivityManager;
import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;

public final class ProcessUtil {
  /**
   * 返回当前进程是否处于后台
   */
  public static boolean isInBackground(Context context) {
    try {
      final String processName = ProcessUtils.getCurrentProcessName();
      final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
        if (processInfo.processName.equals(processName)) {
          // Only the exact IMPORTANCE_BACKGROUND level gives true; a process not in the list, or
          // any error, gives false.
          return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        }
      }
      return false;
    } catch (Throwable t) {
      return false;
    }
  }
}
