// Stand-in for the Huawei push SDK's PushManager. There is no vendor push agent here: a token
// request is accepted and no token arrives.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }
}
