package com.meituan.android.nativeleak;

/**
 * Gets the native memory analysis of this process when its virtual memory size ran high.
 */
public interface NativeLeakHandler {
    void onNativeLeak(NativeLeakMessage message);
}
