package com.meituan.android.common.runtimestatus;

/**
 * The runtime checks of the guard's native library (libmtguard), which reports its findings back
 * to RuntimeDetectProcessor.
 */
class RuntimeDetectJni {
    private RuntimeDetectJni() {
    }

    static native void startRuntimeDetection();
}
