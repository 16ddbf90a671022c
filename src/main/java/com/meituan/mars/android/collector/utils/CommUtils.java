/*
 * Registers and unregisters broadcast receivers, where registration takes a single action string
 * as its intent filter. Any exception is logged and swallowed, so calling unregister for a
 * receiver that was never registered does not reach the caller.
 */
package com.meituan.mars.android.collector.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.meituan.mars.android.libmain.utils.LogUtils;

public class CommUtils {
    public static void unregisterReceiver(final Context context, final BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
            LogUtils.d("uninstall Receiver  ok");
        } catch (Throwable e) {
            LogUtils.log(com.meituan.mars.android.collector.utils.CommUtils.class, e);
        }
    }

    public static void registerReceiver(final Context context, final String filterString,
                                        final BroadcastReceiver receiver) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(filterString);
            context.registerReceiver(receiver, intentFilter);
            LogUtils.d("installReceiver " + filterString + " ok");
        } catch (Throwable e) {
            LogUtils.log(com.meituan.mars.android.collector.utils.CommUtils.class, e);
        }
    }

}
