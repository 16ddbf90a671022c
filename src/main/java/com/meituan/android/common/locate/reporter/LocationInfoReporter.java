package com.meituan.android.common.locate.reporter;

import android.content.Context;

import com.meituan.mars.android.collector.reporter.ReporterAlarmManager;

/**
 * The app's entry to the location reporting: arms the alarm on which the collector uploads its
 * records (see ReporterAlarmManager; the config center's "enable_report" switches it on).
 */
public class LocationInfoReporter {
    public static void startReportAlarm(Context context) {
        ReporterAlarmManager.updateAlarm(context == null ? null : context.getApplicationContext());
    }
}
