// Stand-in for the Meizu push SDK's PushManager. There is no vendor push service here: the
// registration is accepted and no push id arrives.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
