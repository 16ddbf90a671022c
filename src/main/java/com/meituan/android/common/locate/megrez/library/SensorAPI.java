/*
 * Public entry point to the sensor engine. The host first reports the native library state through
 * setSoLoadReadyState, then calls init. init builds the Engine, checks hardware and library state,
 * starts the native engine and, only on success, creates the SensorAPI instance. Requests then go
 * through requestUpdate and removeUpdate to a RequestManager. The nested Debug class forwards log
 * and error listener registration and exposes diagnostics.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.gps.PassiveGpsLocProvider;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.android.common.locate.megrez.library.request.RequestManager;
import com.meituan.android.common.locate.megrez.library.sensor.Barometers;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.sensor.SensorConfigProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class SensorAPI {

    public final static int LAUNCH_MODE_AUTO = 1;

    public final static int LAUNCH_MODE_FORCE = 2;
    /**
     * Set by setSoLoadReadyState and used as the SoNotReadyException message when init finds the
     * library not loaded.
     */
    private static String SoLoadFailedMsg;
    /**
     * Stays null until init succeeds, so getInstance returns null before that.
     */
    private static SensorAPI sInstance = null;
    private static boolean isInited = false;
    // has loaded ok?
    private static boolean isSoLoadedOK = false;
    private RequestManager requestManager;

    private SensorAPI() {
        requestManager = new RequestManager();
    }

    public static SensorAPI getInstance() {
        return sInstance;
    }

    public static boolean init(Context context, Looper looper)
            throws UnsupportedHardwareException, SoNotReadyException {

        // Engine.init runs before any check, so an Engine instance exists even when init then
        // throws or returns false.
        Engine.init(context, looper);

        Engine engine = Engine.getInstance();
        // Hardware is checked before library state, so a device without the core sensors gets
        // UnsupportedHardwareException even when the library is also missing.
        if (!engine.isCoreSensorAvailable()) {
            throw new UnsupportedHardwareException();
        }

        // setSoLoadReadyState(true, ...) must run before init; otherwise init throws, using the
        // stored message when one is present.
        if (!isSoLoadedOK) {
            if (!TextUtils.isEmpty(SoLoadFailedMsg)) {
                throw new SoNotReadyException(SoLoadFailedMsg);
            }
            throw new SoNotReadyException("you should call method setSoHasLoadReady if you has load so dynamically");
        }
        boolean initNativeEngine;
        // Catching Throwable turns native errors such as UnsatisfiedLinkError into the checked
        // SoNotReadyException.
        try {
            initNativeEngine = engine.initNativeEngine();
        } catch (Throwable e) {
            throw new SoNotReadyException("init so not complete");
        }
        // On false from the native engine nothing is published, so isReady stays false and
        // getInstance stays null.
        if (initNativeEngine) {
            PassiveGpsLocProvider.init(context, looper);
            sInstance = new SensorAPI();
            isInited = true;
            return true;
        }
        return false;
    }

    // only after invoke the method of init ,then this method can return true
    public static boolean isReady() {
        return isInited && sInstance != null;
    }

    /**
     * The state is mirrored into NativeStub through Engine, so it also decides whether native
     * methods are called.
     */
    public static void setSoLoadReadyState(boolean state, String exceptionMsg) {
        isSoLoadedOK = state;
        Engine.setNativeSoLoadedState(state);
        SoLoadFailedMsg = exceptionMsg;
    }

    public float getAltitude() {
        return Barometers.getAltitude();
    }

    /**
     * A null listener is ignored rather than passed to the manager.
     */
    public synchronized void removeUpdate(RequestListener listener) {
        if (listener == null) {
            return;
        }
        requestManager.remove(listener);
    }

    /**
     * Rejects a null config, then a null listener, then an invalid config, each returning false; a
     * true result means the pair was handed to the RequestManager.
     */
    public boolean requestUpdate(RequestConfig config, RequestListener listener) {
        if (config == null) {
            MegrezLogUtils.d("exception:config null");
            return false;
        }

        if (listener == null) {
            MegrezLogUtils.d("exception:listener null");
            return false;
        }

        boolean isConfigValid = config.checkValid();
        if (!isConfigValid) {
            return false;
        }

        requestManager.add(config, listener);

        return true;
    }

    @Override
    public String toString() {
        // Delegates to the RequestManager; Debug.getInnerState returns this text.
        return requestManager.toString();
    }

    public static class SoNotReadyException extends Exception {

        public SoNotReadyException(String str) {
            super(str);
        }
    }

    public static class UnsupportedHardwareException extends Exception {

    }

    public static class Debug {

        public static void addDebugLogHandler(MegrezLogUtils.LogHandler handler) {
            MegrezLogUtils.setLogHandler(handler);
        }

        public static void removeDebugLogHandler() {
            MegrezLogUtils.setLogHandler(null);
        }

        public static void setLogEnable(boolean isDebugEnable) {
            MegrezLogUtils.setLogEnable(isDebugEnable);
        }

        public static void removeMegrezErrorListener(Object listener) {
            ErrorProvider.removeListener(listener);
        }

        // add the self defined listener to gather the error happend
        public static boolean addMegrezErrorListener(Object listener) {
            // Returns ErrorProvider's answer on whether the object was accepted as a listener.
            return ErrorProvider.addListener(listener);
        }

        public static void addMegrezErrorListener(ErrorProvider.ErrorHappenListener listener) {
            ErrorProvider.addListener(listener);
        }

        public static void addMegrezLogListener(LogInfoProvider.Listener listener) {
            LogInfoProvider.addListener(listener);
        }

        public static void removeMegrezLogListener(LogInfoProvider.Listener listener) {
            LogInfoProvider.removeListener(listener);
        }

        public static String getInnerState() {
            // getInstance is null until init succeeds, so calling this earlier throws
            // NullPointerException.
            String state = SensorAPI.getInstance().toString();
            return state;
        }

        public static SparseArray<SensorConfig> getSensorConfigs() {
            return SensorConfigProvider.getSensorConfigs();
        }

        /**
         * Returns -1 when the library is not marked loaded or the native call throws.
         */
        public static int getMegrezSoVersion() {
            return NativeStub.getVersion();
        }
    }

}
