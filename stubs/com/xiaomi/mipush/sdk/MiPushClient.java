// Stand-in for the Xiaomi push SDK's MiPushClient. There is no vendor push service here: the
// registration is accepted and no registration id arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
