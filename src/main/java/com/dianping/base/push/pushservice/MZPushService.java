package com.dianping.base.push.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Meizu push channel's service component; the vendor's client talks to the app through
 * MZPushReceiver.
 */
public class MZPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
