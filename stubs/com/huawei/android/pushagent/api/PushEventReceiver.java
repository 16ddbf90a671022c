// Stand-in for the Huawei push SDK's PushEventReceiver API: the app's receiver subclasses it and
// gets the vendor's messages, token and notification events. No vendor push agent runs here, so
// these reach the receiver only when something calls them.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
