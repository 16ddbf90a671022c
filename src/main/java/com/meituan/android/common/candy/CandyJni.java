/*
 * Wraps native routines that produce a client key and candy data strings, and the Java helpers
 * call them only when MTGuard.selfExceptionCheck() returns true. ClientKey fills the shared static
 * Client_KEY once; later calls leave it unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

/**
 * JNI
 */
public class CandyJni {
    static String Client_KEY = null;
    static void ClientKey(Context context) {
        if (MTGuard.selfExceptionCheck()) {
            if (Client_KEY == null) {
                try {
                    // Any Throwable, such as an error from the native library, is logged here, and
                    // Client_KEY stays null so a later call tries again.
                    Client_KEY = CandyClientKey(context, "MTDP".getBytes(), "MTDP");
                } catch (Throwable e) {
                    MTGuardLog.error(e);
                }
            }
        }
    }
    public static native String CandyClientKey(Object o, byte[] key, String client_key);
    /**
     * JNI
     */
    public static native String getCandyData(Object o, byte[] courier);

    /**
     * JNI
     */
    public static native String getCandyDataWithKey(Object o, byte[] courier, String key);

    /**
     * JNI
     */
    public static native void test(Context context);

    // returns null when keyBuffer is null or empty
    static String getCandyDataWithKeyForJava(Context context, byte[] keyBuffer, String key) {
        String hammerResult = null;
        // When the self check fails, null is returned whatever the buffer holds.
        if (MTGuard.selfExceptionCheck()) {
            if (keyBuffer != null && keyBuffer.length != 0) {
                hammerResult = getCandyDataWithKey(context, keyBuffer, key);
            }
        }
        return hammerResult;
    }
}
