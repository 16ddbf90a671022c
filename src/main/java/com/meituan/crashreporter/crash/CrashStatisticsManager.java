/*
 * Gates crash and event reporting behind a lazily created singleton that owns one CrashStatistics.
 * start turns reporting on and builds the statistics object. Every report method checks the
 * enabled flag and that object, and silently drops calls before start or after stop. Stack traces
 * are turned into text here before they are handed on.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashStatisticsManager {
    /**
     * Volatile so double-checked locking in getInstance sees a fully built object. Without it,
     * another thread could observe a partly constructed instance.
     */
    private volatile static CrashStatisticsManager instance = null;
    private boolean enabled;
    private CrashStatistics statistics;

    public static CrashStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (CrashStatisticsManager.class) {
                if (instance == null) {
                    instance = new CrashStatisticsManager();
                }
            }
        }
        return instance;
    }

    private CrashStatisticsManager() {
    }

    public void start(Context context) {
        enabled = true;
        statistics = new CrashStatistics(context);
        statistics.start();
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager with enabled false.
     * Callers still holding the old reference keep a stopped manager.
     */
    public void stop() {
        if (statistics != null) {
            statistics.stop();
        }
        enabled = false;
        instance = null;
    }

    /**
     * 上报一个throwable对象，其对应的堆栈信息将被上报
     */
    public void reportThrowable(Throwable throwable, int priorityType, String reportType,
        boolean reportNow) {
        // Prints the full stack trace, including causes, into a string and reports it with the
        // current environment. A null throwable is ignored.
        if (enabled && statistics != null && throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            statistics
                .report(sw.toString(), CrashReporter.getEnvironment(), reportType, reportNow, true);
        }
    }

    /**
     * 上报一个指定内容的event，其内容将被上报
     */
    public void reportEvent(String content, int priorityType, String reportType, boolean isEvent,
        boolean reportNow) {
        if (enabled && statistics != null) {
            statistics.report(content, CrashReporter.getEnvironment(), reportType, isEvent, reportNow);
        }
    }
    public void setCustomKey(String key, String value) {
        // Drops the call when either the key or the value is null or empty, so blank values never
        // overwrite a stored key.
        if (enabled && statistics != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            statistics.setCustomKey(key, value);
        }
    }

    public void reportCustom(String channel, String category, String message, String log) {
        // Category, message and log must all be non-empty; channel is passed through even when
        // null or empty.
        if (enabled && statistics != null && !TextUtils.isEmpty(category) && !TextUtils
            .isEmpty(message) && !TextUtils.isEmpty(log)) {
            statistics.reportCustom(channel, category, message, log);
        }
    }
}
