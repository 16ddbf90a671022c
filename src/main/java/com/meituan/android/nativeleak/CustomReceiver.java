package com.meituan.android.nativeleak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the native memory analysis on demand: MemoryLeakMonitor registers it for the broadcast
 * com.sankuai.meituan.memleak.CustomReceiver (sent from a debugging shell). Nothing happens while
 * the native watcher is not started.
 */
public class CustomReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NativeMemoryLeakWatcher.getInstance().analyzeNativeLeak();
    }
}
