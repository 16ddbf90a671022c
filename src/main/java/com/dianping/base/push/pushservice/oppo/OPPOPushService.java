package com.dianping.base.push.pushservice.oppo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The OPPO push channel's service component, switched on when that channel is used.
 */
public class OPPOPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
