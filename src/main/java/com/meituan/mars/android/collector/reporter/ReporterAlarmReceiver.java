/*
 * Receives the reporter alarm broadcast and, on the collector's handler thread, starts a report
 * pass and then schedules the next alarm, which keeps the cycle going.
 */
package com.meituan.mars.android.collector.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * 上报定时的AlarmReceiver
 */
public class ReporterAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_TIMEOUT = "com.meituan.mars.android.collector.reporter";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // With no handler the broadcast is dropped and no new alarm is set, so the cycle stops
        // until something else calls updateAlarm.
        Handler handler = LocationCollector.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        String action = intent != null ? intent.getAction() : null;
                        // Broadcasts with any other action, or with no intent, are ignored.
                        if (ACTION_TIMEOUT.equals(action)) {

                            Context applicationContext = null;

                            try {
                                applicationContext = context.getApplicationContext();
                            } catch (Throwable t) {
                                LogUtils.log(getClass(), t);
                            }

                            if (applicationContext != null) {

                                LogUtils.d(getClass().getSimpleName() + " received");

                                // The pass is started before the next alarm is set, and both run
                                // on the handler thread, so the two calls happen in that order.
                                LocationCollector.startReport();

                                ReporterAlarmManager.updateAlarm(applicationContext);
                            }

                        }
                    }
                }
            });
        }
    }
}
