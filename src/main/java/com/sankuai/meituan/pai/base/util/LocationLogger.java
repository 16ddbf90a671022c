package com.sankuai.meituan.pai.base.util;

import android.content.Context;
import android.location.Location;

import com.dianping.codelog.NovaCodeLog;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.report.LocationReporter;

/**
 * Where a take-photo page's shot was located: logLocation writes it to the app's code log;
 * reportLocation hands it, with the page's report type, to report/LocationReporter (a signed-in
 * user's position). A missing location is logged as such and not reported.
 */
public class LocationLogger {

    public static void logLocation(Location location, String page, int type) {
        NovaCodeLog.logInfo(LocationLogger.class, page, location == null ? "type=" + type + ",no location"
                : "type=" + type + ",lat=" + location.getLatitude() + ",lng=" + location.getLongitude()
                + ",acc=" + location.getAccuracy());
    }

    public static void reportLocation(Context context, Location location, String page, int type) {
        if (context == null || location == null) {
            return;
        }
        LocationReporter.report(context, LoginUtil.getInstance(context).getToken(), type,
                (int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }
}
