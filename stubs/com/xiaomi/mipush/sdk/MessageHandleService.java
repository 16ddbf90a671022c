// Stand-in for the Xiaomi push SDK's MessageHandleService (a component that Push switches on and off). No
// vendor push service runs here.
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageHandleService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
