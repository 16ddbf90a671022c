/*
 * Static helpers that keep exceptions away from callers: a JSON merge, receiver registration and
 * removal, and quiet closing. Each returns early on null input.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;

@SuppressLint("NewApi")
public class CommonUtils {
    /**
     * Copies every key of j1 and then every key of j2 into a new object, so j2 wins on shared
     * keys: {a:1,b:2} and {b:3} give {a:1,b:3}. Returns null if either input is null.
     */
    public static JsonObject jion(JsonObject j1, JsonObject j2) {
        if (j1 == null || j2 == null) {
            return null;
        }

        JsonObject output = new JsonObject();
        // If copying throws, the partly filled object is still returned.
        try {
            for (String key : j1.keySet()) {
                output.add(key, j1.get(key));
            }

            for (String key : j2.keySet()) {
                output.add(key, j2.get(key));
            }
        } catch (Exception e) {
        }
        return output;
    }

    public static void registerBroadCast(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (context == null || receiver == null) {
            return;
        }

        try {
            // Exceptions from registration are dropped, so a failure leaves the receiver
            // unregistered with no signal to the caller.
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            // Errors from close are ignored.
            closeable.close();
        } catch (IOException e) {
            // Do nothing
        }
    }

    public static void unregisterBroadCast(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }

        try {
            // Android throws IllegalArgumentException when unregistering a receiver that was never
            // registered; that exception is dropped here.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
