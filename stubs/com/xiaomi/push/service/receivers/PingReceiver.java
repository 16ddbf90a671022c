// Stand-in for the Xiaomi push SDK's PingReceiver (a component that Push switches on and off). No
// vendor push service runs here.
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
