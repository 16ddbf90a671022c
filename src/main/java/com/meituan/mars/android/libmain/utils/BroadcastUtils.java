/*
 * Registers and unregisters broadcast receivers. Any Throwable is logged instead of thrown, such
 * as the IllegalArgumentException raised when unregistering a receiver that is not registered.
 */
package com.meituan.mars.android.libmain.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BroadcastUtils {

    /**
     * 防止注销时IllegalArgumentException异常
     *
     * @param context  上下文
     * @param receiver 广播接收器
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Callers get no failure signal; the exception only reaches the log.
        try {
            context.unregisterReceiver(receiver);
            LogUtils.d("unRegisterReceiver  OK");
        } catch (Throwable e) {
            LogUtils.log(BroadcastUtils.class, e);
        }
    }

    /**
     * 防止注册时IllegalArgumentException异常
     *
     * @param context  上下文
     * @param action   action
     * @param receiver 广播接收器
     */
    public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {
        try {
            // The filter holds a single action, so listening for another action needs another
            // call.
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(receiver, filter);
            LogUtils.d("registerReceiver " + action + " OK");
        } catch (Throwable e) {
            LogUtils.log(BroadcastUtils.class, e);
        }
    }
}
