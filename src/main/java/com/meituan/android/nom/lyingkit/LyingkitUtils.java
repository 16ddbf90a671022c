/*
 * Static helpers that cache whether the app is debuggable, read the class name of the foreground
 * task's top activity, and check that a string is exactly six letters or digits.
 */
package com.meituan.android.nom.lyingkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

public final class LyingkitUtils {

    private static volatile boolean initialized;
    private static volatile boolean debuggable;

    /**
     * The first call fixes the result for the whole process: a null context caches false, and
     * later calls ignore their context even when it is non-null.
     */
    public static boolean isDebuggable(@Nullable Context context) {
        if (!initialized) {
            if (context != null) {
                debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } else {
                debuggable = false;
            }
            initialized = true;
        }
        return debuggable;
    }

    /**
     * Returns an empty string when context or the task list is null, or when any step throws, such
     * as get(0) on an empty list, which the catch swallows.
     */
    static String getTopActivityName(Context context) {
        String activityName = "";
        try {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                if (list != null) {
                    ActivityManager.RunningTaskInfo ti = list.get(0);
                    activityName = ti.topActivity.getClassName();
                }
            }
        } catch (Throwable ignore) {
            // pass, do nothing
        }
        return activityName;
    }

    /**
     * Character.isLetter and isDigit accept any Unicode letter or digit, so "ab12cd" passes, while
     * "ab-12c" and the five-character "ab12c" return false.
     */
    public static boolean isValidSixCharCode(String input) {
        String ready = input;
        if (TextUtils.isEmpty(ready)) {
            return false;
        }

        int length = ready.length();
        //只判断 6 位字符的字母,数字
        if (length == 6) {
            for (int i = 0; i < length; i++) {
                char aChar = ready.charAt(i);
                if (Character.isDigit(aChar) || Character.isLetter(aChar)) {
                    continue;
                }
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
