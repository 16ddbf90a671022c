// Stand-in for the leak analyzer library's keyed weak reference (the monitor's copy of
// LeakCanary's): a weak reference with the key, description and watch time of its object, the
// number of GCs it outlived, and the time of the last heap dump.
package com.meituan.android.memoryleakmonitor.analyzer;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class KeyedWeakReference extends WeakReference<Object> {
    private static volatile long heapDumpUptimeMillis;

    private final String key;
    private final String description;
    private final long watchUptimeMillis;
    private volatile long retainedUptimeMillis = -1;
    private volatile int afterGcCount;

    public KeyedWeakReference(Object referent, String key, String description, long watchUptimeMillis,
                              ReferenceQueue<Object> referenceQueue) {
        super(referent, referenceQueue);
        this.key = key;
        this.description = description;
        this.watchUptimeMillis = watchUptimeMillis;
    }

    public static void setHeapDumpUptimeMillis(long uptimeMillis) {
        heapDumpUptimeMillis = uptimeMillis;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public long getWatchUptimeMillis() {
        return watchUptimeMillis;
    }

    public void setRetainedUptimeMillis(long uptimeMillis) {
        retainedUptimeMillis = uptimeMillis;
    }

    public int getAfterGcCount() {
        return afterGcCount;
    }

    public void setAfterGcCount(int count) {
        afterGcCount = count;
    }
}
