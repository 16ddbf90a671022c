/*
 * Stand-in for the Umeng push SDK (PushAgent): the vendor's push service is not rebuilt; the app
 * start it would report reaches no server.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
