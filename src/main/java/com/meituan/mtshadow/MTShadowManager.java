/*
 * Static entry point that loads the native library, runs native init and then gates most other
 * calls on the sInitSuccess flag that init sets. Each public method catches every Throwable, logs
 * it through ErrorLog and returns a neutral value (0, an empty string or nothing) instead of
 * throwing. Environment sniffing hands the scene, the business ids, the process name and a debug
 * flag to the native bridge, and reports timings through MtsReporter. sAppId reaches the started
 * RemoteService only if initRaptor ran before init.
 */
package com.meituan.mtshadow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.time.SntpClock;
import com.meituan.mtshadow.core.NativeHooks;
import com.meituan.mtshadow.core.SdkConfig;
import com.meituan.mtshadow.report.MtsReporter;
import com.meituan.mtshadow.util.DebugLog;
import com.meituan.mtshadow.util.ErrorLog;
import com.meituan.mtshadow.util.KeyEventMonitor;
import com.meituan.mtshadow.util.ProcessUtils;
import com.meituan.mtshadow.util.TouchEventMonitor;
import com.meituan.mtshadow.util.UiClickCounter;
import com.meituan.mtshadow.remote.RemoteService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MTShadowManager {

    /**
     * Shared message for calls made before a successful init; init appends retData or errno
     * details to it on native failure.
     */
    private static final String sInitErrMsg = "MTShadow error : init MTShadow SDK failed";

    /**
     * Application context, set by init only after the native library loads; null until then.
     */
    private static Context sContext;

    private static UserInfoCallback sUserInfoCallback;

    /**
     * Checked by every public operation except the two getters, init and initRaptor; true only
     * after native init returns code 0, and reset to false on any init failure.
     */
    private static boolean sInitSuccess = false;

    /**
     * Zero until initRaptor stores a positive id; init forwards whatever value it holds at that
     * moment to RemoteService.
     */
    private static int sAppId = 0;

    /**
     * Flipped once by compareAndSet, so exactly one successful sniff is reported under the
     * first-sniff metric, even with concurrent callers.
     */
    private static AtomicBoolean isFirstSniff = new AtomicBoolean(true);

    /**
     * Android blocks screenshots of a window with FLAG_SECURE and shows it blank in recordings; a
     * null activity throws inside the try and is only logged.
     */
    public static void antiCapture(Activity activity) {
        try {
            ErrorLog.log("antiCapture");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Returns the count kept by UiClickCounter, or 0 before init or on any error, so a 0 result
     * does not tell these cases apart.
     */
    public static int getUiKeyClickCount(View view) {
        try {
            ErrorLog.log("getUiKeyClickCount");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            return UiClickCounter.getKeyClickCount(view);
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
            return 0;
        }
    }

    /**
     * Same gating and fallback to 0 as the key count, but for touch clicks.
     */
    public static int getUiTouchClickCount(View view) {
        try {
            ErrorLog.log("getUiTouchClickCount");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            return UiClickCounter.getTouchClickCount(view);
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
            return 0;
        }
    }

    public static UserInfoCallback getUserInfoCallback() {
        return sUserInfoCallback;
    }

    /**
     * Synchronized so concurrent calls run one at a time; in a non-main process it returns before
     * changing any state, so every gated API stays disabled there.
     */
    public static synchronized void init(Context context, UserInfoCallback userInfoCallback, boolean debugMode) {
        long startTime = System.currentTimeMillis();
        try {
            ErrorLog.log("MTShadow init");

            // Null arguments go to the outer catch, which reports the -1001 failure metric.
            if (context == null || userInfoCallback == null) {
                throw new Exception("MTShadow error : context/userInfo should not null");
            }

            if (!ProcessUtils.isMainProcess(context)) {
                ErrorLog.log("MTShadow init not main process");
                return;
            }

            SdkConfig.setDebugMode(debugMode);
            ErrorLog.log("MTShadow init main process");

            // A failure to start the service is swallowed so init continues; only library loading
            // below is fatal.
            try {
                Intent intent = new Intent();
                intent.setClass(context, RemoteService.class);
                intent.putExtra("raptor_appId",sAppId);
                context.startService(intent);
                ErrorLog.log("startService RemoteService");
            } catch (Exception e){
            }
            try {
                ErrorLog.log("load mtshadow");
                // Android resolves this name to libmtshadow.so; any loading error becomes an
                // Exception so the outer catch reports the failure.
                System.loadLibrary("mtshadow");
                ErrorLog.log("load mtshadow done");
            } catch (Throwable e) {
                sInitSuccess = false;
                throw new Exception("MTShadow error : System.loadLibrary mtshadow exception");
            }

            // Both are stored before the native call, so they stay set even if native init then
            // fails.
            sUserInfoCallback = userInfoCallback;
            sContext = context.getApplicationContext();
            ErrorLog.log("native init");
            // Native side returns an error code in the first slot; 0 means success
            Object[] noticeRet = NBridge.main3(1, new Object[]{sContext});

            // A null result or a nonzero code such as 3 becomes a RuntimeException whose message
            // ends in ", errno = 3", and init ends failed.
            if (noticeRet == null) {
                throw new RuntimeException(sInitErrMsg + ", retData == null");
            } else {
                // The cast unboxes an Integer; any other type throws ClassCastException, which is
                // handled like the error cases.
                int result = (int) noticeRet[0];
                if (result != 0) {
                    throw new RuntimeException(sInitErrMsg + ", errno = " + result);
                }
            }
            // Set right after native init succeeds; if a later step throws, the outer catch resets
            // it to false.
            sInitSuccess = true;
            ErrorLog.log("native init done");

            // Hand the device fingerprint id over to the native side once available
            MTGuard.deviceFingerprintID(null, new DFPIdCallBack() {
                @Override
                public void onSuccess(String dfid, long dfTime, String stInfo) {
                    // Only a non-empty id is passed to native code with code 8; onFailed does
                    // nothing, so no id is sent on failure.
                    if (dfid != null && !dfid.isEmpty()) {
                        NBridge.main1(8, new Object[]{dfid});
                    }
                }

                @Override
                public void onFailed(int i, String s) { }
            });

            // An exception from the hooks or the clock sync marks init as failed even though the
            // flag was already set.
            NativeHooks.install();
            SntpClock.syncTime(context);
            sInitSuccess = true;
            // Reports code 200 with elapsed milliseconds, e.g. a start at 1000 and a finish at
            // 1250 gives 250.
            MtsReporter.report("mts_init", 200, System.currentTimeMillis() - startTime);
            ErrorLog.log("init done");
        } catch (Throwable throwable) {
            sInitSuccess = false;
            ErrorLog.log(throwable);
            // Failure is reported as -1001 with zero duration.
            MtsReporter.report("mts_init", -1001, 0);
        }
    }

    /**
     * Stores the app id and sets up reporting only for a non-null context and a positive id; other
     * input is ignored silently, and init is not required.
     */
    public static void initRaptor(Context context, int appId){
        try {
            ErrorLog.log("initRaptor");
            if (context != null && appId > 0){
                sAppId = appId;
                MtsReporter.report(context, appId);
            }
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
        }
    }

    /**
     * Delegates with debug false; if init has not succeeded it returns an empty string without
     * reporting a metric, unlike the three-argument form.
     */
    public static String sniffEnv(String scene, String bussinessId) {
        try {
            ErrorLog.log("sniffEnv(string,string)");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            return sniffEnv(scene, bussinessId, false);
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
            return "";
        }
    }

    public static String sniffEnv(String scene, String bussinessId, boolean debug) {
        long startTime = System.currentTimeMillis();
        try {
            ErrorLog.log("sniffEnv(string,string,boolean)");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            if (scene == null || bussinessId == null) {
                throw new Exception("MTShadow error : " + "action == null || billId == null");
            }
            // Native code 3 gets the scene, the ids, the current process name and debug as "1" or
            // "0"; a non-String result fails the cast and yields an empty string.
            String inspectRet = (String) NBridge.main1(3, new Object[]{scene, bussinessId, ProcessUtils.getProcessName(), (debug ? "1" : "0")});

            // Only successful calls report a duration; failures report 0.
            long cost = System.currentTimeMillis() - startTime;
            if (isFirstSniff.compareAndSet(true, false)) {
                MtsReporter.report("mts_sniff_env_first", 200, cost);
            } else {
                MtsReporter.report("mts_sniff_env", 200, cost);
            }
            return inspectRet;
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
            MtsReporter.report("mts_sniff_env", -1001, 0);
            return "";
        }
    }

    /**
     * Joins ids with commas and no spaces, e.g. [12, 34] gives "12,34"; a null element appears as
     * "null", and an empty list passes "" on.
     */
    public static String sniffEnv(String scene, List bussinessIds, boolean debug) {
        try {
            ErrorLog.log("sniffEnv(string,list,boolean)");
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            if (bussinessIds == null) {
                throw new Exception("MTShadow error : " + "billIds == null");
            }

            String joinedId = "";

            for (int i = 0; i < bussinessIds.size(); i++) {
                joinedId += bussinessIds.get(i);
                // The comma goes only between items, never after the last one.
                if (i < bussinessIds.size() - 1) {
                    joinedId += ",";
                }
            }

            return sniffEnv(scene, joinedId, debug);
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
            return "";
        }
    }

    /**
     * Wraps the view's current touch and key listeners in monitors built from the view's hashCode
     * and the tag, then installs them through native code 15; a null view or an empty tag is
     * logged and nothing is installed.
     */
    public static void uiCheck(View view, String tag) {
        try {
            ErrorLog.log("uiCheck, tag = " + tag);
            long startTime = System.currentTimeMillis();
            if (!sInitSuccess) {
                throw new Exception(sInitErrMsg);
            }

            if (view == null || tag.isEmpty()) {
                throw new Exception("MTShadow error : " + "view == null or tag is empty");
            }

            try {
                if (view != null && !tag.isEmpty()) {
                    try {
                        // Fetch the view's current touch/key listeners, wrap them and install the wrappers
                        Object[] listeners = NBridge.main3(14, new Object[]{view});
                        // Proceeds only when exactly two entries come back, touch first and key
                        // second; otherwise the view is left as it was.
                        if ((listeners != null) && listeners.length == 2) {
                            TouchEventMonitor touchEventMonitor = new TouchEventMonitor(view.hashCode(), tag);
                            View.OnTouchListener touchListener = (View.OnTouchListener) listeners[0];

                            // A null listener is not assigned, so the monitor's field keeps
                            // whatever its constructor set.
                            if (touchListener != null) {
                                touchEventMonitor.listener = touchListener;
                            }

                            KeyEventMonitor keyEventMonitor = new KeyEventMonitor(view.hashCode(), tag);
                            View.OnKeyListener keyListener = (View.OnKeyListener) listeners[1];
                            if (keyListener != null) {
                                keyEventMonitor.listener = keyListener;
                            }

                            // Both monitors are installed even if the view had no listeners
                            // before.
                            NBridge.main3(15, new Object[]{view, touchEventMonitor, keyEventMonitor});
                        }
                    } catch (Throwable throwable) {
                        ErrorLog.log(throwable);
                    }
                }
            } catch (Throwable throwable) {
                ErrorLog.log(throwable);
            }
            // The cost is logged only on the normal path; the validation throws above skip it.
            DebugLog.log("[*] Warn", "MTShadowManager", "uiCheck cost = " + (System.currentTimeMillis() - startTime));
        } catch (Throwable throwable) {
            ErrorLog.log(throwable);
        }
    }
}
