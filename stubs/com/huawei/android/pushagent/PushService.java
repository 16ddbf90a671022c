// Stand-in for the Huawei push SDK's service (declared so that Push can switch it on and off). No
// vendor push agent runs here.
package com.huawei.android.pushagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
