package com.meituan.android.nativeleak;

import android.content.Context;

import com.meituan.android.memoryleakmonitor.Log;

/**
 * The Java side of the native memory hooks (library liblancer): they record each malloc and free
 * of the process to mallocFilePath, and resolve recorded stack addresses to symbols. Where the
 * library can't be loaded (it is not shipped here) nothing is recorded and each call does nothing.
 */
public class LancerJNIBridge {
    private static final LancerJNIBridge INSTANCE = new LancerJNIBridge();
    private static volatile boolean loaded;

    /** Where the hooks write their malloc records; set by init. */
    public String mallocFilePath;

    public static LancerJNIBridge getInstance() {
        return INSTANCE;
    }

    public static synchronized void loadNativeLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("lancer");
            loaded = true;
        } catch (Throwable e) {
            Log.debug("lancer library not loaded: " + e);
        }
    }

    public void init(Context context, String mallocFilePath) {
        this.mallocFilePath = mallocFilePath;
        loadNativeLibrary();
        if (loaded) {
            nativeInit(mallocFilePath);
        }
    }

    public void updateVmSize(int vmSizeKb) {
        if (loaded) {
            nativeUpdateVmSize(vmSizeKb);
        }
    }

    public void stopMallocRecord() {
        if (loaded) {
            nativeStopMallocRecord();
        }
    }

    public void logFileFlush() {
        if (loaded) {
            nativeLogFileFlush();
        }
    }

    /** Writes the symbol of each address, a line each in their order, to outputPath. */
    public void parseStackFrame(long[] addresses, String outputPath) {
        if (loaded) {
            nativeParseStackFrame(addresses, outputPath);
        }
    }

    private static native void nativeInit(String mallocFilePath);

    private static native void nativeUpdateVmSize(int vmSizeKb);

    private static native void nativeStopMallocRecord();

    private static native void nativeLogFileFlush();

    private static native void nativeParseStackFrame(long[] addresses, String outputPath);
}
