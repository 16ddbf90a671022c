/*
 * Enables each report type through the LogReportSwitcher keys "crash", "jni" and "anr", and
 * rate-limits reports with a count kept per type in its own SharedPreferences file. Each file
 * holds baseReportTime, the start of the current window, and reportCount, the reports accepted in
 * it. A window lasts 86400000 ms, one day, and allows at most 5 reports per type in non-debug
 * builds. shouldReport both decides and records, so each call counts as an attempt.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

public class DefaultStrategy implements Strategy {
    private static final String CRASH_PREFS_NAME = "crash_preferences";
    private static final String JNI_PREFS_NAME = "jni_crash_preferences";
    private static final String ANR_PREFS_NAME = "anr_crash_preferences";
    private static int crashMaxCount = 5;
    private static int jniMaxCount = 5;
    private static int anrMaxCount = 5;

    /**
     * Length of the rate-limit window in milliseconds; the counts above are per window and per
     * type.
     */
    private static long REPORT_WINDOW_MS = 86400000;

    @Override
    public boolean isEnabled(int reportType) {
        if (reportType == CrashReporter.REPORT_THROWABLE) {
            return LogReportSwitcher.getInstance().isEnabled("crash");
        } else if (reportType == CrashReporter.REPORT_JNI) {
            return LogReportSwitcher.getInstance().isEnabled("jni");
        } else if (reportType == CrashReporter.REPORT_ANR) {
            return LogReportSwitcher.getInstance().isEnabled("anr");
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldReport(int reportType, boolean isDebug, Application application) {
        boolean shouldReport = true;
        String prefsName = "";
        int maxCount = 0;
        if (reportType == CrashReporter.REPORT_THROWABLE) {
            prefsName = CRASH_PREFS_NAME;
            maxCount = crashMaxCount;
        } else if (reportType == CrashReporter.REPORT_JNI) {
            prefsName = JNI_PREFS_NAME;
            maxCount = jniMaxCount;
        } else if (reportType == CrashReporter.REPORT_ANR) {
            prefsName = ANR_PREFS_NAME;
            maxCount = anrMaxCount;
        }

        SharedPreferences preferences = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        long baseReportTime = preferences.getLong("baseReportTime", 0);
        int reportCount = preferences.getInt("reportCount", 0);
        SharedPreferences.Editor edit = preferences.edit();

        // 新替换 baseReportTime
        if (currentTimeMillis - baseReportTime > 0 && currentTimeMillis - baseReportTime < REPORT_WINDOW_MS) {// 在控制时间内
            // Debug builds bypass the cap but still increment the count.
            if (!isDebug && reportCount >= maxCount) {
                shouldReport = false;
            } else {
                edit.putInt("reportCount", reportCount + 1);
                edit.apply();
            }
        } else {
            // The first report ever, with base 0, also lands here and starts the window.
            edit.putLong("baseReportTime", currentTimeMillis);
            edit.putInt("reportCount", 1);
            edit.apply();
        }
        return shouldReport;
    }

}
