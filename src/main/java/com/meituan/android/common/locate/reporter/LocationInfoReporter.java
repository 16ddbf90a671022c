package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.location.Location;

import com.meituan.mars.android.collector.reporter.ReporterAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the location reporting: arms the alarm on which the collector uploads its
 * records (see ReporterAlarmManager; the config center's "enable_report" switches it on).
 */
public class LocationInfoReporter {
    public static void startReportAlarm(Context context) {
        ReporterAlarmManager.updateAlarm(context == null ? null : context.getApplicationContext());
    }

    private boolean reportEnable;
    private final List<Location> locationInfos = new ArrayList<>();

    public synchronized void setReportEnable(boolean enable) {
        this.reportEnable = enable;
    }

    /**
     * Forgets the fixes of the last locating.
     */
    public synchronized void clearLocationInfo() {
        locationInfos.clear();
    }

    /**
     * Keeps a fix of the current locating while reporting is on.
     */
    public synchronized void addLocationInfo(Location location) {
        if (reportEnable && location != null) {
            locationInfos.add(location);
        }
    }
}
