/*
 * Gates every native call behind a static flag set through setNativeSoLoadedState. While the flag
 * is false, each public method returns false, -1 or nothing and skips the native method, which
 * would otherwise throw UnsatisfiedLinkError. initEngine runs the native registration step before
 * engine initialisation, and only getVersion also catches errors thrown by the native call itself.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

public class NativeStub {

    /**
     * Written only through setNativeSoLoadedState, which SensorAPI.setSoLoadReadyState reaches via
     * Engine.
     */
    private static boolean IsNativeSoLoadedOK = false;

    NativeStub() {
    }

    static void setNativeSoLoadedState(boolean state) {
        IsNativeSoLoadedOK = state;
    }

    public static void destroy() {
        if (IsNativeSoLoadedOK) {
            nativeDestroy();
        }
    }

    public static boolean getLocation(InertialLocation fusionedLocation) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }
        return nativeGetLocation(fusionedLocation);
    }

    public static int getVersion() {
        // -1 means unavailable, whether because the library is not marked loaded or because the
        // native call threw.
        int version = -1;
        if (IsNativeSoLoadedOK) {
            try {
                version = nativeGetVersion();
            } catch (Throwable e) {
            }
        }
        return version;
    }

    public static boolean initEngine(double techAccuracy, double startingTime, int[] coreIds,
            double[] unbiasValues) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }
        // The registration step must run first, so that nativeInitialEngine is bound when it is
        // called.
        nativeInitNative(); // 使用之前，调用动态注册的方法。
        return nativeInitialEngine(techAccuracy, startingTime, coreIds, unbiasValues);
    }

    private static native void nativeDestroy();

    private static native boolean nativeGetLocation(InertialLocation fusionedLocation);

    private static native int nativeGetVersion();

    private static native void nativeInitNative();

    private static native boolean nativeInitialEngine(double techAccuracy, double startingTime,
            int[] coreIds, double[] unbiasValues);

    private static native boolean nativeResetEngine(double timestampThisTime);

    /**
     * length tells native code how many entries of the three parallel arrays are valid.
     */
    private static native boolean nativeSendInertialData(double[] sensordata, int[] type,
            Object[] chip_id, int length);

    private static native boolean nativeSetLocation(double startTime, InertialLocation startLocation);

    public static boolean resetEngine(double timestampThisTime) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }
        return nativeResetEngine(timestampThisTime);
    }

    public static boolean sendInertialData(double[] sensordata, int[] type, Object[] chip_id,
            int length) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }
        return nativeSendInertialData(sensordata, type, chip_id, length);
    }

    /**
     * The native side stores the start location at the given elapsed-time stamp in seconds.
     */
    public static boolean setStartLocation(double timestampThisTime, InertialLocation startLocation) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }
        return nativeSetLocation(timestampThisTime, startLocation);
    }
}
