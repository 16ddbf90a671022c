/*
 * Process-wide switch for crash reporting: init creates and registers a CrashStatistics, the
 * report methods forward to it only while enabled, and release unregisters it and drops the
 * singleton. Calls made before init or after release are ignored. getInstance uses double-checked
 * locking on a volatile field.
 */
package com.meituan.metrics.crash;

import android.content.Context;

import com.meituan.metrics.Metrics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashStatisticsManager {

    private static volatile CrashStatisticsManager instance = null;

    private CrashStatistics crashStatistics = null;

    private boolean enabled = false;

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

    /**
     * initialize and register
     */
    public void init(Context context) {

        enabled = true;
        crashStatistics = new CrashStatistics(context);

        crashStatistics.register();
    }

    /**
     * Forwards with no guid, so a random id is generated; the environment is read at call time.
     */
    public void report(String logString, int type, String customViewName
            , boolean isMainThread, boolean instantReport) {
        if (enabled && crashStatistics != null) {
            crashStatistics.recordCrashDefaultId(logString, Metrics.getEnvironment(), customViewName, isMainThread, instantReport);
        }
    }

    /**
     * Renders the throwable's full stack trace to text and always sends it immediately; a null
     * throwable is ignored.
     */
    public void reportThrowable(Throwable throwable, int type, String customViewName, boolean isMainThread) {
        if (enabled && crashStatistics != null) {
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                crashStatistics.recordCrashDefaultId(sw.toString(), Metrics.getEnvironment(), customViewName
                        , isMainThread, true);
            }
        }
    }

    /**
     * unregister and disable crash statistics
     */
    public void release() {
        if (crashStatistics != null) {
            crashStatistics.unregister();
        }
        enabled = false;
        // Clearing the singleton means the next getInstance builds a fresh, disabled manager that
        // needs init again.
        instance = null;
    }
}
