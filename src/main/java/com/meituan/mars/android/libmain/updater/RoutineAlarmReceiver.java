/*
 * Handles the alarm broadcast set by RoutineAlarmManager. The work is posted to LocateMainThread,
 * where it checks the context and that the action is ACTION_TIMEOUT. It then uses the application
 * context to re-arm the alarm, ask MarsScheduleUpdater to schedule an update and trigger a log
 * upload.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class RoutineAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = RoutineAlarmReceiver.class.getSimpleName();

    /**
     * Must equal the action of the Intent built in RoutineAlarmManager. A null intent leaves
     * action null and is ignored like any other non-matching action.
     */
    static final String ACTION_TIMEOUT = "com.meituan.android.common.locate.updater";


    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.d(TAG + " broadcast received");
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    LogUtils.d(TAG + " onReceivedContext is null");
                    return;
                }
                String action = null;
                if (intent != null) {
                    action = intent.getAction();
                } else {
                    LogUtils.d(TAG + " intent is null");
                }
                if (!ACTION_TIMEOUT.equals(action)) {
                    LogUtils.d(TAG + " action is not right");
                    return;
                }
                Context applicationContext = null;
                try {
                    applicationContext = context.getApplicationContext();
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                }
                // Returning here skips updateAlarm, so no next alarm is set and the chain stops
                // until something else calls updateAlarm.
                if (applicationContext == null) {
                    LogUtils.d(TAG + " applicationContext is null");
                    return;
                }
                RoutineAlarmManager.updateAlarm(applicationContext);
                MarsScheduleUpdater.getInstance().scheduleUpdate(applicationContext);
                Alog.triggerUpload();
                LogUtils.d(TAG + " action received and update alarm");
            }
        });
    }
}
