/*
 * Single-method callback through which a LeakInfo is handed over for handling.
 */
package com.meituan.android.memoryleakmonitor;

public interface LeakHandler {

    void handleLeak(LeakInfo leakInfo);
}
