/*
 * Static entry point that configures the push SDK and picks one vendor push channel at run time.
 * An app calls init or initWithMonitor first, which stores the package name, app key, environment
 * and application context; the credential setters then fill the per-channel ids.
 * registerPushChannel walks the channels in a fixed order, enables only the components of the
 * first one whose credentials are set and whose ROM check passes, and then schedules the wake-up
 * job and starts DPPushService. The token is read back from ProcessSafePreferences under
 * "pushToken", and click, location and device reports are encoded by StatisticsProtocol and handed
 * to StatisticsHelper.
 */
package com.dianping.base.push.pushservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.dp.DPPushService;
import com.dianping.base.push.pushservice.log.NetLogGlobal;
import com.dianping.base.push.pushservice.oppo.OPPOPushCallback;
import com.dianping.base.push.pushservice.oppo.OPPOPushService;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.dianping.base.push.pushservice.vivo.VIVOReceiverImpl;
import com.dianping.monitor.MonitorService;
import com.huawei.android.pushagent.PushBootReceiver;
import com.huawei.android.pushagent.PushEventReceiver;
import com.huawei.android.pushagent.PushService;
import com.huawei.android.pushagent.api.PushManager;
import com.sankuai.android.mtdaemon.Daemon;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.push.service.XMJobService;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import java.util.List;

import org.json.JSONObject;

public class Push {
    public static final String ACTION_PASS_THROUGH_MESSAGE = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";
    public static final String ACTION_STATUS = "com.dianping.dpmtpush.RECEIVE_STATUS";
    public static final String ACTION_TOKEN = "com.dianping.dpmtpush.RECEIVE_TOKEN";
    public static final String ACTION_CLICK_NOTIFICATION = "com.dianping.dpmtpush.CLICK_NOTIFICATION";
    public static final String ACTION_REPORT_LOCATION = "com.dianping.dpmtpush.REPORT_LOCATION";

    public static final int PUSH_TYPE_1 = 1;
    public static final int PUSH_TYPE_2 = 2;
    public static final int PUSH_TYPE_3 = 3;
    public static final int PUSH_TYPE_4 = 4;
    public static final String SDK_VERSION = String.valueOf(215);
    /**
     * packageName, appKey and targetSdkVersion stay null or 0 until init runs.
     */
    public static String packageName;
    public static String appKey;

    public static int targetSdkVersion;

    /**
     * An empty string means the channel is not configured; registerPushChannel skips a channel
     * while any of its ids is empty.
     */
    private static String miAppId = "";
    private static String miAppKey = "";
    private static String huaweiAppId = "";
    private static String meizuAppId = "";
    private static String meizuAppKey = "";
    /**
     * Set only by enableVivoPush; shouldUseVivo returns false until then, so registerPushChannel
     * never takes the PushClient branch unless enableVivoPush ran first.
     */
    private static boolean initialized = false;

    public static interface IGetTokenCallback {
        public void onTokenReceived(String pushToken);
    }

    public static PushEnvironment environment;
    public static boolean enabled = false;
    public static boolean wakeUpEnabled = true;
    /**
     * Captured by init; setKeepAlive passes it on, so init has to run before setKeepAlive.
     */
    private static Context appContext;

    private static String oppoAppKey = "";
    private static String oppoAppSecret = "";
    private static OPPOPushCallback oppoCallback = null;

    public static MonitorService monitorService;
    public static boolean daemonEnabled = false;
    /**
     * Cleared when turnOnPush reports a non-zero state; nothing here sets it back, so later
     * registrations in the same process skip that branch.
     */
    private static boolean vivoEnabled = true;

    public static void disableWakeUp() {
        wakeUpEnabled = false;
    }

    /**
     * Marks the SDK as initialized for shouldUseVivo and, if that check then passes, initializes
     * PushClient with the application context.
     */
    public static void enableVivoPush(@NonNull Context context) {
        initialized = true;
        if (shouldUseVivo(context)) {
            PushClient.getInstance(context.getApplicationContext()).initialize();
        }
    }

    /**
     * Copies groupid, pushmsgid and pushchannel (as type, default 1) from the info JSON into a new
     * object and reports it under the given code; for info {"groupid":"g","pushmsgid":"m"} the
     * body is {"groupid":"g","pushmsgid":"m","type":1}. Malformed JSON or a failure while encoding
     * or reporting is dropped silently.
     */
    private static void reportStatistics(Context context, int code, String info) {
        try {
            JSONObject infoStr = new JSONObject(info);
            String groupId = infoStr.optString("groupid", "");
            String pushId = infoStr.optString("pushmsgid", "");
            JSONObject jobj = new JSONObject();
            jobj.put("groupid", groupId);
            jobj.put("pushmsgid", pushId);
            jobj.put("type", infoStr.optInt("pushchannel", 1));
            String log = StatisticsProtocol.encode(context, code, jobj);
            StatisticsHelper.getInstance(context).reportLog(log);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the token on a new thread so the content provider query stays off the caller's thread;
     * the callback runs on that thread and gets "" when no token is stored, null when the read
     * throws.
     */
    public static void getToken(Context context, final IGetTokenCallback
            callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pushToken = null;
                try {
                    pushToken = ProcessSafePreferences.getInstance(context).getString("pushToken", "");
                    callback.onTokenReceived(pushToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onTokenReceived(null);
                }
            }
        }).start();
    }

    /**
     * environment must be non-null, because isBeta is called on it straight away.
     */
    public static void init(final Context context, PushEnvironment environment, String appKey) {
        Push.packageName = context.getApplicationContext().getPackageName();
        appContext = context.getApplicationContext();
        Push.appKey = appKey;
        Push.environment = environment;
        // Beta builds log from level 2 upward; otherwise the minimum level is raised to
        // Integer.MAX_VALUE.
        if (Push.environment.isBeta()) {
            com.dianping.base.push.pushservice.Log.minLevel = 2;
        } else {
            com.dianping.base.push.pushservice.Log.minLevel = Integer.MAX_VALUE;
        }
        // The union id is read from the stored push token each time NetLogGlobal asks, so it
        // follows later token changes.
        NetLogGlobal.init(context.getApplicationContext(), new NetLogGlobal.UnionidCallback() {
            @Override
            public String getUnionId() {
                return Push.getPushToken(context.getApplicationContext());
            }
        });
        enablePhoneStatusReceiver(context);
        targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        android.util.Log.d("Push", "targetVersion  " + targetSdkVersion);
    }

    /**
     * Runs init first, then sets monitorService to a PushMonitorService built for appType.
     */
    public static void initWithMonitor(Context context, PushEnvironment environment, String appKey, int appType) {
        init(context, environment, appKey);
        monitorService = new PushMonitorService(context, appType);
    }

    public static void startDpPushService(Context context, String packageName) {
        DPPushService.startService(context, packageName);
    }

    /**
     * Reports the token with device brand, model and OS release; type is passed to
     * StatisticsProtocol as the code, and any failure is ignored.
     */
    public static void reportDeviceInfo(Context context, String token, int type) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("source", token);
            jobj.put("brand", Build.BRAND);
            jobj.put("model", Build.MODEL);
            jobj.put("os", Build.VERSION.RELEASE);
            String log = StatisticsProtocol.encode(context, type, jobj);
            StatisticsHelper.getInstance(context).reportLog(log);
        } catch (Exception e) {

        }
    }

    /**
     * reportClick and reportLocation both go through reportStatistics and differ only in the fixed
     * code they pass.
     */
    public static void reportClick(Context context, String info) {
        reportStatistics(context, 105, info);
    }


    public static void reportLocation(Context context, String info) {
        reportStatistics(context, 201, info);
    }

    /**
     * Delegates to the environment stored by init, so it needs init to have run.
     */
    public static void setEnvironment(Context context, boolean isBeta) {
        Push.environment.switchEnvironment(context, isBeta);
    }

    public static void setHuaweiAppId(String appId) {
        huaweiAppId = appId;
    }

    public static void setMiPushCredentials(String appId, String appKey) {
        miAppId = appId;
        miAppKey = appKey;
    }

    public static void setDaemonEnabled(boolean enabled) {
        daemonEnabled = enabled;
    }

    /**
     * Only the main process registers. Channels are tried in order (MiPushClient, Huawei
     * PushManager, Meizu PushManager, OPPO PushManager, vivo PushClient); the first with non-empty
     * credentials and a passing ROMUtils check enables its components and registers, and when none
     * matches the else branch disables every vendor component. Credential setters must therefore
     * run before this call.
     */
    public static void registerPushChannel(Context context) {
        if (!isMainProcess(context)) return;
        if (!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey) && ROMUtils.isXiaomi()) { // xiaomi
            PushUtils.enableService(context, XMPushService.class);
            PushUtils.enableService(context, PushMessageHandler.class); // 接收消息
            PushUtils.enableService(context, MessageHandleService.class); // 用来处理消息点击
            PushUtils.enableService(context, XMJobService.class);
            PushUtils.enableReceiver(context, NetworkStatusReceiver.class);
            PushUtils.enableReceiver(context, PingReceiver.class);
            MiPushClient.registerPush(context, miAppId, miAppKey);
        } else if (!TextUtils.isEmpty(huaweiAppId) && ROMUtils.isHuawei()) { // huawei
            PushUtils.enableService(context, PushService.class);
            PushUtils.enableReceiver(context, HWPushMessageReceiver.class);
            PushUtils.enableReceiver(context, PushEventReceiver.class);
            PushUtils.enableReceiver(context, PushBootReceiver.class);
            PushManager.requestToken(context);
        } else if (!TextUtils.isEmpty(meizuAppId) && !TextUtils.isEmpty(meizuAppKey) && ROMUtils.isMeizu()) {
            PushUtils.enableReceiver(context, MZPushReceiver.class);
            PushUtils.enableService(context, MZPushService.class);
            com.meizu.cloud.pushsdk.PushManager.register(context, meizuAppId, meizuAppKey);
        } else if (!TextUtils.isEmpty(oppoAppKey)
                && !TextUtils.isEmpty(oppoAppSecret)
                && ROMUtils.isOppo(context)) {
            Log.debug("wtf about oppo", "enter oppo");
            oppoCallback = new OPPOPushCallback(context);
            PushUtils.enableService(context, OPPOPushService.class);
            try {
                // Registration errors from this SDK are swallowed, leaving OPPOPushService
                // enabled.
                com.coloros.mcssdk.PushManager.getInstance().register(context.getApplicationContext(),
                        oppoAppKey, oppoAppSecret, oppoCallback);
            } catch (Exception e) {
            }
        } else if (shouldUseVivo(context) && vivoEnabled) {
            PushUtils.enableReceiver(context, VIVOReceiverImpl.class);
            PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // A non-zero state clears vivoEnabled and re-runs registerPushChannel, which
                    // now skips this branch and reaches the else branch if no earlier channel
                    // matches; that rerun also schedules the wake-up job and starts DPPushService
                    // again.
                    if (state != 0) {
                        vivoEnabled = false;
                        android.util.Log.e("Vivo", "Vivo 手机版本异常，走默认通道 ：" + state);
                        registerPushChannel(context);
                    } else {
                        android.util.Log.d("Vivo", "打开Vivo push成功  " + PushClient.getInstance(context).getRegId());
                        // On success the PushClient registration id is handed to VIVOReceiverImpl.
                        VIVOReceiverImpl.onReceiveVIVOId(context, PushClient.getInstance(context).getRegId());
                    }
                }
            });
        } else {

            PushUtils.disableService(context, XMPushService.class);
            PushUtils.disableService(context, XMJobService.class);
            PushUtils.disableService(context, PushMessageHandler.class); // 接收消息
            PushUtils.disableService(context, MessageHandleService.class); // 用来处理消息点击
            PushUtils.disableReceiver(context, NetworkStatusReceiver.class);
            PushUtils.disableReceiver(context, PingReceiver.class);

            PushUtils.disableService(context, PushService.class);
            PushUtils.disableReceiver(context, HWPushMessageReceiver.class);
            PushUtils.disableReceiver(context, PushEventReceiver.class);
            PushUtils.disableReceiver(context, PushBootReceiver.class);

            PushUtils.disableService(context, MZPushService.class);
            PushUtils.disableReceiver(context, MZPushReceiver.class);

            PushUtils.disableService(context, OPPOPushService.class);
            PushUtils.disableReceiver(context, VIVOReceiverImpl.class);
        }

        // Runs whichever channel was picked; the wake-up job needs LOLLIPOP or later and can be
        // turned off with disableWakeUp.
        if (wakeUpEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PushWakeUpJob.schedule(context);
        }
        startDpPushService(context, context.getApplicationContext().getPackageName());
    }

    public static void setOppoCredentials(String oppoId, String oppoKey) {
        oppoAppKey = oppoId;
        oppoAppSecret = oppoKey;
    }

    /**
     * Does nothing unless setDaemonEnabled(true) was called; false re-runs channel registration,
     * which reschedules the wake-up job that keepAlive cancels.
     */
    public static void setKeepAlive(boolean isAlive) {
        if (!daemonEnabled) return;
        if (isAlive) {
            keepAlive(appContext);
        } else {
            registerPushChannel(appContext);
        }
    }

    public static void setMeizuCredentials(String appId, String appKey) {
        meizuAppId = appId;
        meizuAppKey = appKey;
    }

    public static void setPushEnabled(boolean enabled) {
        Push.enabled = enabled;
    }

    /**
     * Matches this pid to a running process whose name equals the package name, the default name
     * of an app's main process; returns false when ActivityManager or its process list is
     * unavailable.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos
                = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessPackage = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessPackage.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void ensureDpPush(Context context) {
        DPPushService.ensureStarted(context);
    }

    /**
     * Returns early unless DPPushService is available; otherwise it cancels the wake-up job on
     * LOLLIPOP and later and starts Daemon and DPPushService in its place.
     */
    public static void keepAlive(Context context) {
        if (!DPPushService.isAvailable()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PushWakeUpJob.cancel(context);
        }
        Daemon.start(context);
        DPPushService.ensureStarted(context);
    }

    /**
     * Returns "" when no token is stored and null when the preferences cannot be created, as for a
     * null context.
     */
    public static String getPushToken(Context context) {
        String pushToken = null;
        try {
            pushToken = ProcessSafePreferences.getInstance(context).getString("pushToken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushToken;
    }

    /**
     * Depends on the environment set by init; true only for a beta build whose stored pushEnv is
     * "beta".
     */
    public static boolean isBetaEnv(Context context) {
        return environment.isBetaEnabled(context);
    }

    /**
     * True when the manifest meta-data holds a non-empty PUSH_APPID; a missing package is logged
     * and gives false.
     */
    private static boolean hasPushAppId(Context context) {
        try {
            ApplicationInfo appInfo =
                    context
                            .getPackageManager()
                            .getApplicationInfo(
                                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null
                    && appInfo.metaData != null
                    && !TextUtils.isEmpty(appInfo.metaData.getString("PUSH_APPID"))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only after enableVivoPush on a ROM that ROMUtils reports as vivo, unless the meta-data
     * exists and lacks com.vivo.push.api_key; missing meta-data or a lookup error keeps the answer
     * true.
     */
    private static boolean shouldUseVivo(Context context) {
        boolean useVivo = initialized && ROMUtils.isVivo();
        if (useVivo) {
            try {
                ApplicationInfo appInfo =
                        context
                                .getPackageManager()
                                .getApplicationInfo(
                                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null
                        && appInfo.metaData != null
                        && TextUtils.isEmpty(appInfo.metaData.getString("com.vivo.push.api_key"))) {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return useVivo;
    }

    /**
     * Forces PhoneStatusReceiver on without killing the app; any failure is ignored.
     */
    private static void enablePhoneStatusReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ComponentName componentName = new ComponentName(context, PhoneStatusReceiver.class);
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Throwable e) {
        }
    }
}
