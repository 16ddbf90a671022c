package com.dianping.base.push.pushservice.dp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.dp.impl3v8.PushServiceImpl;
import com.dianping.base.push.pushservice.util.ServiceForegroundHelper;

/**
 * The app's own push service: it hosts the connection to the push server (PushServiceImpl) and
 * forwards its lifecycle to it.
 */
public class DPPushService extends Service {

    private static volatile boolean running;
    private PushService pushService;

    /**
     * Starts (or wakes) the service; pushTag tells who started it.
     */
    public static void startService(Context context, String pushTag) {
        Intent intent = new Intent(context, DPPushService.class);
        intent.setAction(PushService.ACTION_START);
        intent.putExtra("pushTag", pushTag);
        try {
            ServiceForegroundHelper.startServiceCompat(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service only when it is not running yet.
     */
    public static void ensureStarted(Context context) {
        if (!running) {
            Intent intent = new Intent(context, DPPushService.class);
            intent.setAction(PushService.ACTION_KEEP_ALIVE);
            try {
                ServiceForegroundHelper.startServiceCompat(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The service can run once Push has been set up (Push.init gave it its environment).
     */
    public static boolean isAvailable() {
        return Push.environment != null;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        ServiceForegroundHelper.startForeground(this);
        pushService = new PushServiceImpl();
        pushService.initService(this);
        pushService.onCreateService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return pushService.onStartCommand(this, intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        pushService.onDestroyService(this);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
