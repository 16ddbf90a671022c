/*
 * Wraps one SensorCore and one PassiveGpsLocProvider, both built on the caller's Looper, behind a
 * static instance that init creates or replaces. Every timestamp it passes down is seconds of
 * SystemClock.elapsedRealtime. The expected sequence is init, initNativeEngine, start, repeated
 * getLocation, then stop. getLocation uses sensorCore.isStarted to choose between the GPS-derived
 * location and the native fused result. The static reset and version methods go straight to
 * NativeStub, so they return false or -1 unless the native library has been marked loaded.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.gps.PassiveGpsLocProvider;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.Barometers;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.sensor.SensorCore;
import com.meituan.android.common.locate.megrez.library.sensor.SensorDataConsumer;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class Engine {

    private static final String TAG = "Engine";
    /**
     * Null until init runs; getInstance returns whatever the most recent init built.
     */
    private static Engine sInstance;
    private SensorCore sensorCore;
    private PassiveGpsLocProvider passiveGpsLocProvider;

    public Engine(Context ctx, Looper looper) {
        sensorCore = new SensorCore(ctx, looper);
        passiveGpsLocProvider = new PassiveGpsLocProvider(ctx, looper);
    }

    /**
     * Monotonic clock converted from milliseconds, so 12345 ms becomes 12.345; changes to the wall
     * clock do not move it.
     */
    private static double getCurrentTimeInSecond() {
        return SystemClock.elapsedRealtime() / 1e3;
    }

    public static Engine getInstance() {
        return sInstance;
    }

    public static int getNativeSoVersion() {
        return NativeStub.getVersion();
    }

    public static void init(Context ctx, Looper looper) {
        sInstance = new Engine(ctx, looper);
    }

    /**
     * Returns false without touching native code when NativeStub's loaded flag is off.
     */
    public static boolean reset(double time) {
        return NativeStub.resetEngine(time);
    }

    public static boolean reset() {
        return reset(getCurrentTimeInSecond());
    }

    public static void setNativeSoLoadedState(boolean isSuccess) {
        NativeStub.setNativeSoLoadedState(isSuccess);
    }

    /**
     * Returns the GPS based location while the engine is not started, otherwise the fused location
     * from the native engine, or null if the native engine has none.
     *
     * @return InertialLocation
     */
    public InertialLocation getLocation() {
        // Before start, or after stop if that clears the started state, the result comes from
        // passive GPS and never reaches native code.
        if (!sensorCore.isStarted()) {
            return passiveGpsLocProvider.getInertLocationByGps();
        }
        InertialLocation fusionedLocation = new InertialLocation();
        // The native call fills the object passed in, and its boolean decides whether that object
        // is returned at all.
        boolean isForceLocation = NativeStub.getLocation(fusionedLocation);
        // The error flag and reason are copied before the null decision, so they are lost whenever
        // isForceLocation is false.
        if (ErrorProvider.isExceptionHappend()) {
            fusionedLocation.setExceptionHappend(true);
            fusionedLocation.setExceptionReason(ErrorProvider.getReasonCode());
        }
        // A height of exactly 0 is treated as missing and replaced with the barometer altitude.
        if (fusionedLocation.getHeight() == 0) {
            fusionedLocation.setHeight(Barometers.getAltitude());
        }
        return (isForceLocation ? fusionedLocation : null);
    }

    public SensorDataConsumer getSensorDataConsumer() {
        return sensorCore.getSensorDataConsumer();
    }

    public boolean initNativeEngine() {
        return initNativeEngine(getCurrentTimeInSecond());
    }

    public boolean initNativeEngine(double timeInSeconds) {
        return sensorCore.initNativeEngine(timeInSeconds);
    }

    public boolean isCoreSensorAvailable() {
        return sensorCore.isCoreSensorAvailable();
    }

    public boolean isEngineStarted() {
        return sensorCore.isStarted();
    }

    public void setMockMode(boolean isMockMode) {
        sensorCore.setMockMode(isMockMode);
    }

    /**
     * Takes an explicit time in elapsed-realtime seconds so a caller can align the start with its
     * own samples; heading, CEP and speed are packed into one InertialLocation for the sensor
     * core.
     */
    public synchronized boolean start(final double timeInSeconds,
                               final Location startLoc, final double startHeading,
                               final double cep, final double speed) {
        return sensorCore.start(timeInSeconds,
                new InertialLocation(startLoc, startHeading, cep, speed));
    }

    public boolean start(final Location startLoc, final double startHeading,
                               final double cep, final double speed) {
        // startLoc is dereferenced here, so a null start location throws before the sensor core is
        // reached.
        MegrezLogUtils.d("Enginestart" + "lat" + startLoc.getLatitude() + "lng" + startLoc.getLongitude()
                + "heading" + startHeading + "speed" + speed);
        return sensorCore.start(getCurrentTimeInSecond(),
                new InertialLocation(startLoc, startHeading, cep, speed));
    }

    /**
     * Stops at the current elapsed time, on the same clock used for start.
     */
    public void stop() {
        sensorCore.stop(getCurrentTimeInSecond());
    }
}
