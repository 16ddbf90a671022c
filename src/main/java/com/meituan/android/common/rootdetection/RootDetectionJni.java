package com.meituan.android.common.rootdetection;

/**
 * The root and malware checks of the guard's native library (libmtguard), which reports its
 * findings back to RootDetectionProcessor.
 */
class RootDetectionJni {
    private RootDetectionJni() {
    }

    static native void startRootDetection();
}
