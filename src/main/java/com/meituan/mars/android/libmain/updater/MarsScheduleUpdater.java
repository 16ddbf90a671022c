/*
 * Runs the periodic configuration update as a process-wide singleton. scheduleUpdate posts to the
 * main thread and registers the alarm receiver once. It then either starts a request or, when the
 * last one was under three hours ago, only applies the collector state from stored values. A
 * request runs on LocateThreadPool: it tries the injected NetworkRequester first, falls back to a
 * direct HTTP download, and hands the JSON to ConfigCenter.applyConfigJson. Afterwards
 * applyCollectorState is posted back to the main thread whatever the outcome.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.utils.BroadcastUtils;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocateThreadPool;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class MarsScheduleUpdater implements IMarsUpdater {

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that happen once across threads.
     */
    private static class MarsScheduleUpdaterBuilder {
        private static final MarsScheduleUpdater INSTANCE = new MarsScheduleUpdater();
    }

    /**
     * Null means requests go straight to downloadConfig; it is read on a pool thread when a
     * request runs.
     */
    private NetworkRequester networkRequester;

    private static final String REQUEST_TIME_KEY = "request_time";
    /**
     * Created and registered on the first scheduled run; the null check, made on the main thread,
     * keeps later runs from registering it again.
     */
    private BroadcastReceiver alarmReceiver;
    /**
     * Counts scheduleUpdate runs in the process and is changed only on the main thread; only the
     * first run can get the slow-network delay.
     */
    private static int downConfigTryCount = 0;

    private static String TAG = MarsScheduleUpdater.class.getSimpleName();

    private MarsScheduleUpdater() {
    }

    public static MarsScheduleUpdater getInstance() {
        return MarsScheduleUpdaterBuilder.INSTANCE;
    }

    /**
     * Inflates a gzip stream into an array of the exact size. The buffer starts at 10240 bytes and
     * doubles whenever a read fills it, so the next read always has room: after 10240 bytes it
     * grows to 20480. Returns null if anything fails, including input that is not gzip.
     */
    private static byte[] gunzipBytes(InputStream input) {
        int interval = 2048;
        int length = interval * 5;
        byte[] buffer = new byte[length];

        byte[] targets = null;
        try {
            GZIPInputStream gzipInputStream = new GZIPInputStream(input);
            DataInputStream in = new DataInputStream(gzipInputStream);
            int dataLength = 0;
            int inc;
            while ((inc = in.read(buffer, dataLength, buffer.length - dataLength)) != -1) {
                dataLength += inc;
                if (dataLength == buffer.length) {
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
                }
            }

            // Trims to the bytes actually read, dropping the unused tail of the grown buffer.
            targets = new byte[dataLength];
            System.arraycopy(buffer, 0, targets, 0, dataLength);

            in.close();
            gzipInputStream.close();
            input.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return targets;
    }


    /**
     * Network work runs off the main thread. Any Throwable is logged so the follow-up post still
     * happens, which means applyCollectorState runs even after a failed request, using the values
     * stored before.
     */
    private void requestConfigAndApply(final Context context) {
        LogUtils.d(TAG + " requestConfigAndApplyChange called");
        LocateThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (networkRequester != null) {
                        requestConfigByRequester(context);
                    } else {
                        downloadConfig(context);
                    }
                } catch (Throwable e) {
                    LogUtils.log(MarsScheduleUpdater.class, e);
                }
                LocateMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        applyCollectorState(context);
                    }
                });
            }
        });
    }

    /**
     * Reads the raw compressed bytes only to count them for the timed log; each read overwrites
     * the buffer because its contents are discarded. Errors are logged and ignored.
     */
    private static void logConfigDataLength(InputStream input) {
        if (input == null) {
            return;
        }

        try {
            int interval = 2048;
            int length = interval * 5;
            byte[] buffer = new byte[length];

            int inc;
            int dataLength = 0;
            while ((inc = input.read(buffer, 0, buffer.length)) != -1) {
                dataLength += inc;
            }

            Alog.writeTimed(TAG, "doConfigUpdate dataLength: " + dataLength);
        } catch (Exception e) {
            LogUtils.d(TAG + "compute config update datalength exception: " + e.getMessage());
        }
    }

    /**
     * Uses the same fixed query values as ConfigCenter.buildConfigUrl. An empty answer from the
     * requester falls back to downloadConfig; exceptions are logged and swallowed.
     */
    private void requestConfigByRequester(Context context) {
        try {
            LocationSDKInfo sdkInfo = new LocationSDKInfo(context);

            String sourceAppName = sdkInfo.getAppName();
            String sourceAppVersion = sdkInfo.getAppVersion();
            String appName = "group";
            String platform = "android";
            String version = "2.8";

            String configStr = networkRequester.getConfigKeyValues(appName, platform, version, sourceAppName, sourceAppVersion);
            if (TextUtils.isEmpty(configStr)) {
                LogUtils.d(TAG + " kv string is null trough retrofit");
                downloadConfig(context);
            } else {
                LogUtils.d(TAG + " kv config str is: " + configStr);
                ConfigCenter.applyConfigJson(context, configStr);
            }

        } catch (Exception e) {
            LogUtils.d(TAG + e.getMessage());
        }
    }

    /**
     * Reads the whole body into memory, then gunzips it if the first Content-Encoding header value
     * is gzip. Plain bodies are decoded as UTF-8 and gunzipped ones with the platform default
     * charset. The stream and connection are released in finally, even when decoding or parsing
     * throws.
     */
    private void downloadConfig(Context context) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            LogUtils.d(TAG + " config start updating");
            conn = (HttpURLConnection) HttpURLWrapper.wrap((new URL(ConfigCenter.buildConfigUrl(context))).openConnection());
            // Sent with each request; decoding below depends only on the response's
            // Content-Encoding, not on this header.
            conn.setRequestProperty("gzipped", "1");
            conn.connect();
            in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] readBuffer = new byte[2048];
            int readCount;
            while ((readCount = in.read(readBuffer)) != -1) {
                result.write(readBuffer, 0, readCount);
            }

            Map<String, List<String>> header = conn.getHeaderFields();
            boolean isGZipEnabled = false;
            String responseStr;
            if (header != null && header.containsKey("Content-Encoding") && "gzip".equalsIgnoreCase(header.get("Content-Encoding").get(0))) {
                isGZipEnabled = true;
            }
            if (isGZipEnabled) {
                byte[] raw = result.toByteArray();
                ByteArrayInputStream byteInput = new ByteArrayInputStream(raw);
                responseStr = new String(gunzipBytes(byteInput));
                // Logs the compressed size after decoding, reading the same raw bytes through a
                // fresh stream.
                logConfigDataLength(new ByteArrayInputStream(raw));
            } else {
                responseStr = result.toString("utf-8");
            }
            LogUtils.d(TAG + " config responseStr: " + responseStr);

            ConfigCenter.applyConfigJson(context, responseStr);

        } catch (Exception e) {
            LogUtils.d(TAG + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.d(TAG + e.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Runs on the main thread. If the stored clear flag is set, it is reset to false and tryUpdate
     * is skipped this time, so one true from the server suppresses a single pass. Otherwise the
     * URL checks are logged and MergrezFileManager.tryUpdate is called.
     */
    private void applyCollectorState(Context context) {
        try {
            MergrezFileManager mergrezFileManager = MergrezFileManager.getInstance();
            if (mergrezFileManager == null) {
                LogUtils.d(TAG + " mergrezFileManager is null");
                return;
            }

            SharedPreferences preferences = ConfigCenter.getPreferences(context);
            if (preferences != null && preferences.getBoolean(ConfigCenter.CLEAR_COLLECTOR_JAR_KEY, false)) {
                LogUtils.d(TAG + " clear jar");
                preferences.edit().putBoolean(ConfigCenter.CLEAR_COLLECTOR_JAR_KEY, false).apply();
            } else {
                ConfigCenter.checkConfigUrl(context);
                LogUtils.d(TAG + "startCollectForground");
                mergrezFileManager.tryUpdate(context);
            }
        } catch (Exception e) {
            LogUtils.log(MarsScheduleUpdater.class, e);
        }
    }

    // Allows a request when three hours have passed since the last one or the clock went back.
    private boolean shouldRequestConfig(Context context) {
        // Example: with a stored time T, a call at T + 2h returns false, while a call at T + 4h
        // returns true and stores the new time. The time is stored before the request is made, so
        // a failed request still blocks retries for three hours. A first call (stored 0) requests;
        // a null context or null preferences returns true without storing anything.
        boolean shouldRequest = true;
        if (context != null) {
            SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);
            if (sharedPreferences != null) {
                long lastRequestTime = sharedPreferences.getLong(REQUEST_TIME_KEY, 0L);
                long currentTime = System.currentTimeMillis();
                LogUtils.d(TAG + " request last time:" + lastRequestTime + " currentTime:" + currentTime);
                if (currentTime > lastRequestTime && ((currentTime <= lastRequestTime)
                        || (currentTime - lastRequestTime < (long) 3 * 60 * 60 * 1000))) {
                    shouldRequest = false;
                } else {
                    sharedPreferences.edit().putLong(REQUEST_TIME_KEY, currentTime).apply();
                }
            }
        }
        return shouldRequest;
    }

    @Override
    public IMarsUpdater setNetworkRequester(NetworkRequester networkRequester) {
        this.networkRequester = networkRequester;
        return this;
    }

    @Override
    public void scheduleUpdate(final Context context) {
        if (networkRequester == null) {
            LogUtils.d(TAG + " network requester is null!");
        }
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ++downConfigTryCount;
                LogUtils.d(TAG + " downConfigTryCount : " + downConfigTryCount);
                if (alarmReceiver == null) {
                    alarmReceiver = new RoutineAlarmReceiver();
                    // Done once per process together with the alarm setup, since alarmReceiver is
                    // never reset.
                    BroadcastUtils.registerReceiver(context, "com.meituan.android.common.locate.updater", alarmReceiver);
                    RoutineAlarmManager.updateAlarm(context);
                    LogUtils.d(TAG + " alarmReceiver init complete");
                }

                if (shouldRequestConfig(context)) {
                    // Later attempts, and any attempt on a high-speed network, are posted with no
                    // delay.
                    long delay = 0;
                    if (!LocationUtils.isHighSpeedNetworkConnected(context) && downConfigTryCount == 1) {
                        // delay 15s on a slow network at the first attempt
                        delay = (long) 15 * 1000;
                    }

                    Handler handler = LocateMainThread.getInstance().getHandler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestConfigAndApply(context);
                            } catch (Throwable e) {
                                LogUtils.log(getClass(), e);
                            }
                        }
                    }, delay);
                } else {
                    // Throttled: skip the network and act on the config already stored.
                    applyCollectorState(context);
                }

            }
        });

    }

}
