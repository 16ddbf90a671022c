// Stand-in for the Huawei push SDK's PushReceiver: the broadcast receiver the vendor's push agent
// delivers to, and the kinds of events it reports. No vendor push agent runs here.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
