/*
 * Computes a client key once through a native call and caches it in a static field; if the call
 * throws, the key stays null and the next call tries again.
 */
package com.meituan.android.common.candy;

import android.content.Context;

public class CandyClientKey {
    public static String Client_KEY = null;

    public static void ClientKey(Context context) {
        // Once a key is cached, later calls return at once without calling native code.
        if (Client_KEY != null) return;
        try {
            Client_KEY = CandyJni.CandyClientKey(context, "CLIENT_KEY_SECRET_PLACEHOLDER".getBytes(), "lol");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
