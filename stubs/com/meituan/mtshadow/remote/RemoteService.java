// Stand-in for the MTShadow risk SDK's remote service: the SDK runs its checks there, in native
// code that no one ships here; started, it does nothing and stops itself.
package com.meituan.mtshadow.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
