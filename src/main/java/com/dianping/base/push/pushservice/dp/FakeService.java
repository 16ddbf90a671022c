/*
 * A service whose only job is to run in the foreground with a blank notification while it is
 * alive. It stops itself when an intent with action "stop" arrives. startFakeService and
 * stopFakeService both deliver intents through ServiceForegroundHelper.startServiceCompat, and
 * onStartCommand tells them apart by action.
 */
package com.dianping.base.push.pushservice.dp;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.util.ServiceForegroundHelper;

public class FakeService extends Service{

    public static void startFakeService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FakeService.class);
        intent.setAction("start");
        // A SecurityException is only printed, so the caller is not told that the start failed.
        try {
            ServiceForegroundHelper.startServiceCompat(context, intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping works by starting the service with action "stop". If the service is not running,
     * this creates it, so onCreate enters the foreground once and then onStartCommand calls
     * stopSelf.
     */
    public static void stopFakeService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FakeService.class);
        intent.setAction("stop");
        // 兼容
        try {
            ServiceForegroundHelper.startServiceCompat(context, intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // 空服务，不支持bind
        throw new UnsupportedOperationException("fake service can't support bind operation.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    	// On API 26 and above, foregrounding is left to ServiceForegroundHelper. Below that, a
    	// fixed id of Integer.MAX_VALUE and an empty-text notification are used, with a bare
    	// Notification before API 11.
    	if (Build.VERSION.SDK_INT >= 26) {
            try {
                ServiceForegroundHelper.startForeground(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	} else {
	        try {
	            startForeground(
	                    Integer.MAX_VALUE,
	                    Build.VERSION.SDK_INT >= 11 ? new Notification.Builder(this).setContentTitle("").setContentText("")
	                            .setSmallIcon(Push.environment.getSmallIcon()).getNotification() : new Notification());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or any action other than "stop", leaves the service running.
        if (intent != null && "stop".equals(intent.getAction())) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
