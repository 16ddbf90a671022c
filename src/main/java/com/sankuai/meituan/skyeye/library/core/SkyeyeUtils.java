/*
 * Returns the app's version name, cached after the first non-empty read, and renders a throwable's
 * stack trace as a string.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 工具类
 */
public class SkyeyeUtils {

    // 应用版本号
    private static String cachedVersion;

    /**
     * 获取版本名称
     */
    static String getVersion(Context context) {
        // An empty result is not cached, so a read before init, where the null context gives an
        // empty string, is tried again on the next call.
        if (TextUtils.isEmpty(cachedVersion)) {
            cachedVersion = readVersionName(context);
        }
        return cachedVersion;
    }

    private static String readVersionName(Context context) {
        if (context == null) {
            return "";
        }

        String version = "";
        // Any failure, such as a missing package, leaves the version empty.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager
                    .GET_CONFIGURATIONS);
            version = info.versionName;
        } catch (Throwable e) {
            // ignore
        }
        return version;
    }

    /**
     * 字符串获取异常堆栈信息
     */
    public static String getStackTrace(Throwable e) {
        String stackStr = "";
        // A null throwable, or a failure while printing, yields an empty string.
        if (e == null) {
            return stackStr;
        }
        PrintWriter printWriter = null;
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            stackStr = writer.toString();
        } catch (Throwable t) {
        } finally {
            // Each close is guarded on its own, so one failure does not skip the other.
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
            }
        }
        return stackStr;
    }

}
