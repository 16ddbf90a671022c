/*
 * Collects crash and watchdog tombstones from the tombstone store, turns each into a JSON report
 * and posts it gzip-compressed to the crash endpoint. Reporting runs on two triggers: a task
 * repeated at a fixed interval once start is called, and a one-off network task whenever the app
 * goes to the background. A tombstone is deleted only when it is invalid or after an upload
 * answered with HTTP 200; any other outcome leaves it on disk for the next pass. Report
 * identifiers that succeeded are remembered in memory so the same crash is not sent twice in one
 * process. A device fingerprint id is taken from the config, persisted, and read back from storage
 * while the config has none.
 */
package com.meituan.crashreporter;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.task.ThreadManager;
import com.meituan.android.common.metricx.utils.CompressUtil;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.crashreporter.crash.CrashUtils;
import com.meituan.crashreporter.thread.Task;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.snare.PagesWatchDog;
import com.meituan.snare.Snare;
import com.meituan.snare.Tombstone;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class CrashReporterManager {

    /**
     * Scheme chosen per upload: plain HTTP in debug builds, HTTPS otherwise, prefixed to
     * crashReportPath.
     */
    private static final String httpPrefix = "http://";
    private static final String httpsPrefix = "https://";

    private static final String crashReportPath = "crash-report.example/perf/crash/";

    /**
     * Raw "Crash UUID" values that were uploaded with HTTP 200 in this process; lives only in
     * memory, so after a restart a surviving tombstone can be sent again.
     */
    private HashMap<String, Boolean> reportedUuids = new HashMap<>();

    private static volatile CrashReporterManager instance;
    /**
     * Guards start so the periodic task is scheduled once; set only after scheduling.
     */
    private boolean started;
    /**
     * Report filter read from the config in start; reportTombstones asks it per tombstone whether
     * to send.
     */
    private CrashReportStrategy strategy;

    /**
     * Same literal as dfpIdStorageKey, used here as the key inside that storage.
     */
    private static final String dfpIdKey = "crashreporter_dfpId";

    /**
     * Becomes true once a non-empty id from the config has been cached and persisted; after that
     * refreshDfpId does nothing and getDfpId2 returns the cached value.
     */
    private static volatile boolean dfpIdSaved;
    private static volatile String dfpId;

    /**
     * Private because getInstance owns creation; the background listener is registered once per
     * instance, and the static storage is created here, so refreshDfpId finds it null until the
     * singleton exists.
     */
    private CrashReporterManager() {
        AppBus.getInstance().register(new AppBus.OnBackgroundListener() {
            @Override
            public void onBackground() {
                scheduleReport();
            }
        });
        storage = CIPStorageCenter.instance(CrashReporter.getEnvironment().getContext(), dfpIdStorageKey);
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static CrashReporterManager getInstance() {
        if (instance == null) {
            synchronized (CrashReporterManager.class) {
                if (instance == null) {
                    instance = new CrashReporterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one immediate report pass, then schedules the repeating pass that also refreshes the
     * device fingerprint id.
     */
    void start() {
        if (started) {
            return;
        }
        // Must be set before any pass runs, because reportTombstones calls strategy.shouldReport
        // without a null check.
        strategy = CrashReporter.getInstance().getConfig().getCrashReportStrategy();
        scheduleReport();
        Logger.getSnareLogger().d("开始定期60s上报");
        // Interval in milliseconds: 5000 in debug mode, 60000 otherwise, given to the scheduler as
        // both of its timing arguments.
        int time = CrashReporter.debugEnabled ? 5 * 1000 : 60 * 1000;
        ThreadManager.getInstance().scheduleAtFixedRate(new Task() {

            @Override
            public void execute() {
                reportTombstones();
                refreshDfpId();
            }

        }, time, time);
        started = true;
    }

    /**
     * Posts one report pass to the network thread; used by the background listener and by start.
     */
    private void scheduleReport() {
        ThreadManager.getInstance().postNet(new Task() {

            @Override
            public void execute() {
                reportTombstones();
            }

        });
    }

    /**
     * Builds and uploads one report per stored tombstone, in the order the store returns them.
     * Nothing is sent while the app name is empty, so tombstones wait until the environment is
     * filled in.
     */
    private void reportTombstones() {
        Environment environment = CrashReporter.getEnvironment();
        CrashReporterConfig config = CrashReporter.getInstance().getConfig();
        String project = Internal.getAppEnvironment().getAppName();
        if (TextUtils.isEmpty(project)) {
            return;
        }
        List<Tombstone> tombstones = Snare.getInstance().getTombstones();
        for (Tombstone tombstone : tombstones) {
            // Invalid tombstones are removed at once so they are not re-read on every pass.
            if (!tombstone.isValid()) {
                Snare.getInstance().deleteTombstone(tombstone);
                continue;
            }
            boolean isNative = tombstone.isNative();
            // Tombstones the strategy rejects are skipped but kept, so a later pass may still send
            // them.
            if (!strategy.shouldReport(tombstone.getCrashLog(), isNative)) {
                continue;
            }
            // The payload is created at the top of the try, so if a later step throws, the finally
            // block still uploads whatever fields were already set.
            JSONObject jsonPayload = null;
            try {
                jsonPayload = new JSONObject();

                JSONObject snareExtraJson = tombstone.getUserExtra();
                if (snareExtraJson == null) {
                    snareExtraJson = new JSONObject();
                }

                boolean isWatchdog = false;
                if (!isNative) {
                    isWatchdog = tombstone.isWatchdog();
                }
                // Watchdog reports take the project from the environment's app name; crash reports
                // use the name checked at the top of the method.
                if (isWatchdog) {
                    putQuietly(jsonPayload, "category", "metrics-crash-android");
                    putQuietly(jsonPayload, "type", "watchdog");
                    putQuietly(jsonPayload, "message", tombstone.getMessage());
                    putQuietly(jsonPayload, "project", environment.getAppName());
                } else  {
                    putQuietly(jsonPayload, "category", "metrics-crash-android");
                    putQuietly(jsonPayload, "type", "crash");
                    putQuietly(jsonPayload, "project", project);
                }

                putQuietly(jsonPayload, "token", Internal.getAppEnvironment().getToken());

                putQuietly(jsonPayload, "platform", "Android");
                putQuietly(jsonPayload, "uploadTime", TimeUtil.formatTime(TimeUtil.now()));
                putQuietly(jsonPayload, "deviceManufacturer", environment.deviceManufacturer);
                putQuietly(jsonPayload, "deviceModel", environment.deviceModel);
                putQuietly(jsonPayload, "sdkVersion", environment.sdkVersion);
                putQuietly(jsonPayload, "appStore", Internal.getAppEnvironment().getChannel());
                putQuietly(jsonPayload, "resolution", environment.getScreenResolution());
                putQuietly(jsonPayload, "cityId", Internal.getAppEnvironment().getCityId());
                putQuietly(jsonPayload, "city", Internal.getAppEnvironment().getCityName());
                putQuietly(jsonPayload, "net", environment.getNetworkType());

                // Priority: tombstone > JSON > app environment
                String apkHash = tombstone.getField("APK Hash");
                if (TextUtils.isEmpty(apkHash)) {
                    apkHash = snareExtraJson.optString("apkHash", "");
                }
                if (TextUtils.isEmpty(apkHash)) {
                    apkHash = Internal.getAppEnvironment().getApkHash();
                }

                // Priority: JSON > app environment
                String deviceId = snareExtraJson.optString("deviceId", "");
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = Internal.getAppEnvironment().getUuid();
                }

                // Priority: tombstone > JSON > app environment
                String appVersion = tombstone.getField("App version");
                if (TextUtils.isEmpty(appVersion)) {
                    appVersion = snareExtraJson.optString("appVersion", "");
                }
                if (TextUtils.isEmpty(appVersion)) {
                    appVersion = Internal.getAppEnvironment().getAppVersion();
                }

                // Priority: tombstone > environment
                String osVersion = tombstone.getField("OS version");
                if (TextUtils.isEmpty(osVersion)) {
                    osVersion = environment.osVersion;
                }

                String chromeWebViewVersion = tombstone.getField("Chrome version");
                String webviewPackage = tombstone.getField("WebView PackageName");
                // With no stored "Crash UUID" a random one is made so the report still has a guid;
                // the page-track lookup then uses this value.
                String guid = tombstone.getField("Crash UUID");
                if (TextUtils.isEmpty(guid)) {
                    guid = UUID.randomUUID().toString();
                }

                // Priority: JSON > app environment
                String buildVersion = snareExtraJson.optString("buildVersion", "");
                if (TextUtils.isEmpty(buildVersion)) {
                    buildVersion = Internal.getAppEnvironment().getBuildVersion();
                }
                // Priority: JSON > app environment
                String userId = snareExtraJson.optString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    userId = Internal.getAppEnvironment().getUserId();
                }

                String containerInfo = snareExtraJson.optString("containerInfo", "");
                if (!TextUtils.isEmpty(containerInfo)) {
                    putQuietly(jsonPayload, "containerInfo", containerInfo);
                }

                String buildFingerPrint = tombstone.getField("Build fingerprint");
                if (TextUtils.isEmpty(buildFingerPrint)) {
                    buildFingerPrint = Build.FINGERPRINT;
                }

                String dfpid = tombstone.getField("dfpid");
                if (TextUtils.isEmpty(dfpid)) {
                    // Falls back to the cached id through the singleton; this may itself still be
                    // null or empty if no id has been configured or stored yet.
                    dfpid = CrashReporterManager.getInstance().getDfpId2();
                }
                putQuietly(jsonPayload, "dfpid", dfpid);
                putQuietly(jsonPayload, "userId", userId);
                putQuietly(jsonPayload, "deviceId", deviceId);
                putQuietly(jsonPayload, "apkHash", apkHash);
                putQuietly(jsonPayload, "appVersion", appVersion);
                putQuietly(jsonPayload, "chromewebviewVersion", chromeWebViewVersion);
                putQuietly(jsonPayload, "webviewPackage", webviewPackage);
                putQuietly(jsonPayload, "osVersion", osVersion);
                putQuietly(jsonPayload, "guid", guid);
                putQuietly(jsonPayload, "buildVersion", buildVersion);
                putQuietly(jsonPayload, "buildFingerPrint", buildFingerPrint);
                putQuietly(jsonPayload, "cpuCoreNums", DeviceUtil.getCpuCoreNums());
                putQuietly(jsonPayload, "cpuMaxFreq", DeviceUtil.getCpuMaxFreq());
                putQuietly(jsonPayload, "cpuMinFreq", DeviceUtil.getCpuMinFreq());
                putQuietly(jsonPayload, "maxMemPhone", DeviceUtil.getPhoneMaxMemory(environment.getContext()));

                String maxMemApp = tombstone.getField("maxMemApp");
                if (TextUtils.isEmpty(maxMemApp)) {
                    maxMemApp = DeviceUtil.getAppMaxMemory(environment.getContext());
                }
                putQuietly(jsonPayload, "maxMemApp", maxMemApp);
                putQuietly(jsonPayload, "totalMemPhone", tombstone.getField("totalMemPhone"));
                putQuietly(jsonPayload, "totalMemApp", tombstone.getField("totalMemApp"));
                putQuietly(jsonPayload, "mrnJsDetails", tombstone.getField("MRN JS Details"));
                // Full crash text, assembled by buildLogText from the crash log, stack traces,
                // info map and user extras.
                putQuietly(jsonPayload, "log", buildLogText(tombstone));

                putQuietly(jsonPayload, "processName", tombstone.getField("Process name"));
                putQuietly(jsonPayload, "reportProcessName", environment.getProcessName());
                putQuietly(jsonPayload, "threadName", tombstone.getField("Thread name"));
                putQuietly(jsonPayload, "occurTime", tombstone.getField("Crash time"));

                // Same "Crash time" field as occurTime, sent under a second key.
                putQuietly(jsonPayload, "crashTime", tombstone.getField("Crash time"));

                putQuietly(jsonPayload, "processStartTime", tombstone.getField("Start time"));

                putQuietly(jsonPayload, "appState", tombstone.getField("App state"));

                // Integer.valueOf throws when the field is missing or not numeric; the catch then
                // leaves exceptionType out of the payload.
                try {
                    int signal = Integer.valueOf(tombstone.getField("Crash signal"));
                    String exceptionType = CrashUtils.getExceptionType(signal);
                    putQuietly(jsonPayload, "exceptionType", exceptionType);
                } catch (Throwable t) {

                }

                String lastPageTrack = snareExtraJson.optString("lastPageTrack", "");
                // Only an empty string triggers the fallback; a value present in the user extras
                // is used as given.
                if ("".equals(lastPageTrack)) {
                    if (!isNative) {
                        // Only non-native crashes fall back to the recorded page track file.
                        lastPageTrack = PagesWatchDog.getInstance().readPagesFile(guid);
                    }
                }
                putQuietly(jsonPayload, "lastPageTrack", lastPageTrack);
                // The crash URL is derived from whichever page track was chosen, including the
                // empty string when neither source had one.
                putQuietly(jsonPayload, "crashUrl", CrashUtils.getCrashUrl(lastPageTrack));

                putQuietly(jsonPayload, "userInfo", snareExtraJson.toString());

                putQuietly(jsonPayload, "ANDROID_ID", "android_id");
                putQuietly(jsonPayload, "deviceLevel", String.valueOf(DeviceUtil.getDeviceLevel(environment.getContext())));
                putQuietly(jsonPayload, "OOMPage", tombstone.getField("OOMPage"));
                putQuietly(jsonPayload, "appLaunched", tombstone.getField("appLaunched"));
                // When logging is enabled the loganId is the device id if present, else the user
                // id; userId is reused as the variable for that choice.
                if (config.isLoganEnable()) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        userId = deviceId;
                    }
                    if (!TextUtils.isEmpty(userId)) {
                        putQuietly(jsonPayload, "loganId", userId);
                    }
                }

            } catch (Throwable t) {
                Logger.getSnareLogger().e(t.getMessage(), t);
            } finally {
                if (jsonPayload != null) {
                    // The dedupe key passed here is the raw "Crash UUID" field, not the generated
                    // guid, so a tombstone without that field is never marked as reported.
                    uploadTombstone(jsonPayload, tombstone.getField("Crash UUID"), tombstone);
                }
            }
        }
    }

    /**
     * Wraps JSONObject.put so a bad key or value drops only that field instead of aborting the
     * whole report.
     */
    private void putQuietly(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Assembles the log text: the message line when the crash log is empty, the crash log, one
     * Java stack trace, then the info map and user extras under separator lines. Any exception
     * stops the assembly and returns the text built so far.
     */
    private String buildLogText(Tombstone tombstone) {
        StringBuilder sb = new StringBuilder();
        String message = tombstone.getCrashLog();
        if (TextUtils.isEmpty(message)) {
            sb.append(tombstone.getMessage());
            sb.append("\n");
        }

        sb.append(message);
        sb.append("\n");

        try {
            Map<String, String> map = tombstone.getInfoMap();
            if (map != null) {
                // The plain Java stack trace wins; the trace taken from native code is used only
                // when it is empty, and is dropped when it holds only the "(no managed stack
                // frames)" marker.
                String java = map.get("Java stacktrace");
                if (!TextUtils.isEmpty(java)) {
                    sb.append(java);
                    sb.append("\n");
                } else {
                    String jFromNative = map.get("Java stacktrace from native");
                    if (!TextUtils.isEmpty(jFromNative) && !TextUtils.equals(jFromNative.trim(), "(no managed stack frames)")) {
                        sb.append(jFromNative);
                        sb.append("\n");
                    }
                }
                sb.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
                sb.append("\n");
                sb.append("Other Info:\n");
                Set<Map.Entry<String, String>> set = map.entrySet();
                for (Map.Entry<String, String> one : set) {
                    String value = one.getValue();
                    // Multi-line values get a separator, a "key:" header and one tab-indented line
                    // each; for example key k with value "a\nb" becomes "k:\n\ta\n\tb\n".
                    // Single-line values become "\tkey:value\n".
                    if (value.contains("\n")) {
                        sb.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
                        sb.append("\n");
                        sb.append(one.getKey());
                        sb.append(":\n");
                        String[] multiLines = value.split("\n");
                        for (String line : multiLines) {
                            sb.append("\t");
                            sb.append(line);
                            sb.append("\n");
                        }
                    } else {
                        sb.append("\t");
                        sb.append(one.getKey());
                        sb.append(":");
                        sb.append(value);
                        sb.append("\n");
                    }
                }
            }

            JSONObject jsonObject = tombstone.getUserExtra();
            if (jsonObject != null) {
                sb.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
                sb.append("\n");
                sb.append("User extra:\n");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Keys whose value cannot be read as a string are shown as "unknown".
                    String value = jsonObject.optString(key, "unknown");
                    if (value.contains("\n")) {
                        sb.append("\n");
                        sb.append(key);
                        sb.append(":\n");
                        String[] multiLines = value.split("\n");
                        for (String line : multiLines) {
                            sb.append("\t");
                            sb.append(line);
                            sb.append("\n");
                        }
                    } else {
                        sb.append("\t");
                        sb.append(key);
                        sb.append(":");
                        sb.append(value);
                        sb.append("\n");
                    }
                }
            }
        } catch (Throwable e) {

        }
        return sb.toString();
    }

    /**
     * Posts one payload and settles the tombstone: on HTTP 200 it records the key, notifies the
     * listener and deletes the tombstone; any other code or exception only notifies failure,
     * keeping the tombstone for a later pass.
     */
    private void uploadTombstone(JSONObject jsonPayload, String guid, Tombstone tombstone) {
        if (jsonPayload == null) {
            return;
        }
        String jsonData = jsonPayload.toString();
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        // Skips payloads whose key already succeeded in this process; a null key is never
        // deduplicated.
        if (guid != null && reportedUuids.get(guid) != null) {
            return;
        }

        OutputStream out = null;
        HttpURLConnection conn = null;
        CrashReportListener listener = CrashReporter.getListener();
        try {
            StringBuilder builder = new StringBuilder();
            if (CrashReporter.debugEnabled) {
                builder.append(httpPrefix);
            } else {
                builder.append(httpsPrefix);
            }
            URL url = new URL(builder.append(crashReportPath).toString());
            conn = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
            // Connecting and reading each have a 3 s limit.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // 设置允许输入
            conn.setDoInput(true);
            // 设置允许输出
            conn.setDoOutput(true);
            // 设置不用缓存
            conn.setUseCaches(false);
            // 设置提交方式
            conn.setRequestMethod("POST");
            // 设置指定消息头
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            // Matches the body written below, which CompressUtil writes as gzip data rather than
            // raw JSON.
            conn.setRequestProperty("Content-Encoding", "gzip");
            out = conn.getOutputStream();
            CompressUtil.stringToGzipData(jsonData, out);
            // Reading the response code completes the request; only exactly 200 counts as success,
            // so other 2xx codes are treated as failures.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (guid != null) {
                    System.out.println("Crash report success: " + guid);
                    reportedUuids.put(guid, true);
                }
                if (listener != null) {
                    listener.onReportSuccess(jsonPayload);
                }
                Snare.getInstance().deleteTombstone(tombstone);
            } else {
                if (listener != null) {
                    listener.onReportFailed();
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onReportFailed();
            }
            Logger.getMetricsLogger().d("Crash report failed: ", t);
        } finally {
            // Stream and connection are released on every path, including failures; close errors
            // are ignored so disconnect still runs.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Static but created in the constructor; refreshDfpId treats null as "not ready" and leaves
     * the id unchanged.
     */
    private static CIPStorageCenter storage;
    private static final String dfpIdStorageKey = "crashreporter_dfpId";

    /**
     * A non-empty id from the config replaces the cached one, is persisted and ends further
     * refreshes. Otherwise the stored value is loaded once, only while nothing is cached yet.
     * Example: config empty and storage holding a previous id gives that id, and later passes keep
     * asking the config.
     */
    private void refreshDfpId() {
        if (!dfpIdSaved) {
            if (storage != null) {
                final String newDfpId = CrashReporter.getInstance().getConfig().getDfpId();
                if (!TextUtils.isEmpty(newDfpId)) {
                    dfpId = newDfpId;
                    dfpIdSaved = true;
                    storage.setString(dfpIdKey, newDfpId);
                } else {
                    if (TextUtils.isEmpty(dfpId)) {
                        dfpId = storage.getString(dfpIdKey, "");
                    }
                }
            }
        }
    }

    /**
     * Kept for callers; ignores its argument, as the id now comes only from the config and
     * storage.
     */
    @Deprecated
    public void setDfpId(String dfpId) {
    }

    /**
     * Kept for callers; always returns an empty string.
     */
    @Deprecated
    public String getLegacyDfpId() {
        return "";
    }

    /**
     * Refreshes on every call until a config id has been saved, so a freshly configured id is
     * picked up on first read; may return null if storage is unavailable and nothing is
     * configured.
     */
    public String getDfpId2() {
        if (!dfpIdSaved) {
            refreshDfpId();
        }
        return dfpId;
    }
}
