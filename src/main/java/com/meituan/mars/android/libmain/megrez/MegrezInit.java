/*
 * Brings up the Megrez inertial sensor module once per process. start registers a log manager with
 * the dispatcher, deletes old native library files, runs init and then announces onInitialized.
 * init checks prior state and config, replaces and loads the native library, and initialises
 * SensorAPI on the locate main thread's looper. It then records the native version and hooks
 * native log messages. Static state is guarded by the class lock through synchronized methods, and
 * a failed init leaves initialized false so a later call can retry, except after unsupported
 * hardware.
 */
package com.meituan.mars.android.libmain.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.megrez.library.LogInfoProvider;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class MegrezInit {

    public static final String TAG = "MegrezInit ";
    private static boolean initialized = false;
    /**
     * Cleared only when SensorAPI.init reports unsupported hardware. After that, every later init
     * refuses straight away.
     */
    private static boolean sensorSupported = true;
    private static String soVersion = "";
    /**
     * Native log messages are reposted to the locate main thread before being dispatched as
     * default-state events, so listeners receive them on that thread.
     */
    private static LogInfoProvider.Listener logInfoListener = new LogInfoProvider.Listener() {
        @Override
        public void onNewInfoGot(final String message) {
            LocateMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    MegrezEventDispatcher.getInstance().onDefaultState(message);
                }
            });
        }
    };

    /**
     * A version of -1 becomes an empty string, which buildVersion treats as having no native
     * suffix. A version of 7 becomes "7".
     */
    private static void setSoVersion(int version) {
        if (version == -1) {
            soVersion = "";
        } else {
            soVersion = String.valueOf(version);
        }
        LogUtils.d(TAG + "so ver:" + soVersion);
    }

    /**
     * Each call adds a new log manager to the dispatcher. onInitialized fires even when init
     * returns false.
     */
    public synchronized static void start(Context context, boolean isDebug) {
        MegrezLogManager manager = new MegrezLogManager();
        manager.setEnabled(isDebug);
        MegrezEventDispatcher.getInstance().addListener(manager);
        MegrezNativeLibManager.deleteOldSoFileIfNeeded(context);
        init(context);
        MegrezEventDispatcher.getInstance().onInitialized();
    }

    public synchronized static boolean isReady() {
        return initialized && SensorAPI.isReady();
    }

    public synchronized static boolean init(Context context) {
        if (initialized) {
            LogUtils.d(TAG + "has inited,won't do again");
            return false;
        }
        if (!isEnabled(context)) {
            LogUtils.d(TAG + "config not enable the megrez module,won't init");
            return false;
        }
        if (!sensorSupported) {
            LogUtils.d(TAG + "sensor not support,init failed");
            return false;
        }
        // load so
        MegrezNativeLibManager.replaceSoFile(context);
        try {
            boolean result = MegrezNativeLibManager.loadNativeLibrary(context);
            LogUtils.d(TAG + "loadNativeLibrary state:" + result);
            if (!result) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

        SensorAPI.setSoLoadReadyState(true, null);
        try {
            SensorAPI.init(context, LocateMainThread.getInstance().getLooper());
        } catch (SensorAPI.UnsupportedHardwareException e) {
            sensorSupported = false;
            MegrezEventDispatcher.getInstance().onSdkStop(MegrezLogManager.SENSOR_UNCOMPLETE);
            return false;
        } catch (SensorAPI.SoNotReadyException sne) {
            return false;
        } catch (Throwable t) {
            return false;
        }
        setSoVersion(SensorAPI.Debug.getMegrezSoVersion());
        registerLogListener();
        initialized = true;
        return true;
    }

    public static String getSoVersion() {
        return soVersion;
    }

    /**
     * In the main process, the module is enabled only if enable_megrez_1 is true. In a subprocess,
     * enable_subprocess_megrez and enable_megrez_1 must both be true. Both keys default to false.
     */
    private static boolean isEnabled(Context context) {
        SharedPreferences preferences = ConfigCenter.getPreferences(context);
        boolean isSubProcess = ProcessInfoProvider.getInstance(context).isSubProcess();

        boolean enable = !isSubProcess
                || preferences.getBoolean("enable_subprocess_megrez", false);
        if (enable) {
            enable = preferences.getBoolean("enable_megrez_1", false);
            LogUtils.d("is megrez enable by config:" + enable);
        }
        return enable;
    }

    private static void registerLogListener() {
        SensorAPI.Debug.addMegrezLogListener(logInfoListener);
    }
}
