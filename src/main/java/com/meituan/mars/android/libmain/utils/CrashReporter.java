/*
 * Collects a crash's stack trace, optional extra text and device details into JSON, then uploads
 * it gzip-compressed under a per-day quota kept in SharedPreferences. reportCrash and
 * reportCrashWithExtra build the payload. The synchronized reportIfAllowed then reloads the stored
 * count and limit, truncates the text, checks the quota, uploads, and on success raises the count.
 * Uploads go through the NetworkRequester given to init when there is one, otherwise as a direct
 * HTTP POST. Until init sets a context the limit stays 0, so no report is sent.
 */
package com.meituan.mars.android.libmain.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("MissingPermission")
public class CrashReporter {
    /**
     * Application context set by init; every preference read and device lookup here goes through
     * it.
     */
    private static Context appContext;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final String uploadUrl = "https://api.mobile.example/locate/v2/sdk/error";
    /**
     * Optional uploader from init; when null, uploadReport falls back to postToServer.
     */
    private static NetworkRequester networkRequester;

    /**
     * In-memory copies of the stored daily count and stamp, reloaded from preferences by
     * loadReportState before each report.
     */
    private static int reportCount = 0;
    private static final int CRASH_VERSION = 1;
    private static long lastReportStamp = 0;
    /**
     * Daily cap, reread from preferences on each report and clamped to 0..50; a value of 0 blocks
     * every report.
     */
    private static long uploadLimit = 0;
    private static final String lastReportStampKey = "last_report_stample";
    private static final String hasReportTimeKey = "has_report_time";

    /**
     * Holds the three values that buildUploadJson copies into the outer upload JSON; message is
     * set per report.
     */
    private static class uploadBodyPojo {
        public String code = "YOUR_REPORT_CODE";
        public String key = "DroidSdk";
        public String message;
    }

    /**
     * Refreshes limit, count and stamp from preferences. When the stored stamp is 0 or from
     * another calendar day, the count is reset to 0 and the stamp set to now, so the quota
     * restarts each day. A null context or null preferences leaves the earlier in-memory values.
     */
    private static void loadReportState(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = ConfigCenter.getPreferences(context);
        if (preferences == null) {
            return;
        }
        uploadLimit = getUploadLimit(context);
        reportCount = preferences.getInt(hasReportTimeKey, 0);
        lastReportStamp = preferences.getLong(lastReportStampKey, 0);
        if (!isSameDay(lastReportStamp)) {
            reportCount = 0;
            preferences.edit().putInt(hasReportTimeKey, reportCount).apply();
            lastReportStamp = System.currentTimeMillis();
            preferences.edit().putLong(lastReportStampKey, lastReportStamp).apply();
        }
    }

    /**
     * Keeps the application context rather than the one passed in, and a null context leaves any
     * earlier one in place. The requester is replaced even when null, which switches uploads back
     * to direct POST.
     */
    public static synchronized void init(Context context, NetworkRequester networkRequesterArg) {
        try {
            if (context != null && context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            }
            networkRequester = networkRequesterArg;
        } catch (Throwable e) {
            LogUtils.d("CrashReporter init failed");
        }
    }

    /**
     * Synchronized so the load, check, upload and count update run as one step per report;
     * otherwise two threads could both pass canReport at the last free slot. Empty content is
     * dropped, and any failure is only logged.
     */
    private static synchronized void reportIfAllowed(String reportContent) {
        if (TextUtils.isEmpty(reportContent)) {
            return;
        }
        try {
            loadReportState(appContext);
            String truncatedReport = truncate(reportContent);
            // The count rises only after a successful upload, so failed sends don't use up the
            // quota. Example: with limit 3 and count 2, one more report is allowed today; once it
            // succeeds, count 3 blocks the rest until the day changes.
            if (canReport() && uploadReport(truncatedReport)) {
                recordReport();
            }
        } catch (Throwable e) {
            LogUtils.log(CrashReporter.class, e);
        }
    }

    public static void reportCrash(Throwable throwable) {
        if (throwable != null) {
            reportCrashWithExtra(throwable, null);
        }
    }

    /**
     * putOpt skips null values, so a null extra leaves out extraInfo; the whole JSON text then
     * becomes the report content.
     */
    public static void reportCrashWithExtra(Throwable throwable, String extra) {
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.putOpt("stackTrace", Log.getStackTraceString(throwable));
            contentJson.putOpt("extraInfo", extra);
            addDeviceInfo(contentJson);
            reportIfAllowed(contentJson.toString());
        } catch (Throwable e) {
            LogUtils.log(CrashReporter.class, e);
        }
    }

    /**
     * Fields are added with putOpt, so a device id that could not be read stays null and is left
     * out rather than stored.
     */
    private static void addDeviceInfo(JSONObject contentJson) {
        // get device and app infos
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable ignored) {
        }
        // The pattern is applied in the default locale and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        try {
            contentJson.putOpt("CrashVer", CRASH_VERSION);
            contentJson.putOpt("isMainProc", ProcessInfoProvider.getInstance(appContext).isMainProcess());
            contentJson.putOpt("time:", time);
            contentJson.putOpt("deviceModel:", Build.MODEL);
            contentJson.putOpt("deviceOSVersion:", Build.VERSION.RELEASE);
            contentJson.putOpt("AppInfo:", getAppVersionInfo(appContext));
            contentJson.putOpt("IMEI:", deviceId);
        } catch (JSONException e) {
            LogUtils.log(CrashReporter.class.getClass(), e);
        }
    }

    private static boolean canReport() {
        return reportCount < uploadLimit;
    }

    /**
     * A stamp of 0 means nothing is stored yet and counts as another day. The year and day-of-year
     * fields of now and the stamp are compared, in the default time zone.
     */
    private static boolean isSameDay(long timeStamp) {
        if (timeStamp == 0)
            return false;
        try {
            Calendar now = Calendar.getInstance();
            int currentDay = now.get(Calendar.DAY_OF_YEAR);
            Calendar fileTime = Calendar.getInstance();
            fileTime.setTimeInMillis(timeStamp);
            int logDay = fileTime.get(Calendar.DAY_OF_YEAR);
            return currentDay == logDay && now.get(Calendar.YEAR) == fileTime.get(Calendar.YEAR);
        } catch (Throwable e) {
            LogUtils.log(CrashReporter.class, e);
            return false;
        }
    }

    /**
     * Sends the gzip bytes as the raw POST body, with a 5 s connect timeout and a 30 s read
     * timeout. Only status 200 counts as success, and a status of 300 or more is also logged. The
     * finally block disconnects whether the write and status read succeed or throw.
     */
    private static boolean postToServer(byte[] contentBytes) throws IOException {
        URL uploadUrl = new URL(CrashReporter.uploadUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) HttpURLWrapper.wrap(uploadUrl.openConnection());
        // A null from the wrapper is treated as a failed upload.
        if (httpURLConnection == null) {
            return false;
        }
        httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        httpURLConnection.setRequestProperty("Charset", "UTF-8");
        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
        try {
            httpURLConnection.connect();

            DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
            try {
                os.write(contentBytes, 0, contentBytes.length);
                os.flush();
            } finally {
                os.close();
            }


            if (httpURLConnection.getResponseCode() >= 300) {
                LogUtils.d("请求失败：" + httpURLConnection.getRequestMethod());
            }

            return (httpURLConnection.getResponseCode() == 200);
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Reads crash_upload_limit, default 0, and clamps it: a negative value gives 0 and anything
     * above 50 gives 50, so -4 → 0, 12 → 12, 80 → 50. A missing context or missing preferences
     * also gives 0.
     */
    private static int getUploadLimit(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }
        SharedPreferences preferences = ConfigCenter.getPreferences(context.getApplicationContext());
        if (preferences == null) {
            return 0;
        }
        int limit = preferences.getInt("crash_upload_limit", 0);
        return limit >= 0 ? limit <= 50 ? limit : 50 : 0;
    }

    /**
     * Cuts the full JSON text to its first 5000 chars before wrapping. A 7000-char report keeps
     * chars 0..4999 and may end mid-JSON, but it is sent as a plain string anyway.
     */
    private static String truncate(String str) {
        return str != null && str.length() > 5000 ? str.substring(0, 5000) : str;
    }

    /**
     * Increments the cached count and stores it along with the current time as the new stamp,
     * which keeps isSameDay true for the rest of today.
     */
    private static void recordReport() {
        reportCount++;
        if (appContext != null) {
            SharedPreferences preferences = ConfigCenter.getPreferences(appContext);
            if (preferences != null) {
                preferences.edit().putInt(hasReportTimeKey, reportCount).apply();
                preferences.edit().putLong(lastReportStampKey, System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Yields packageName:versionName, "no context" for a null context, or an empty string when the
     * lookup fails.
     */
    private static String getAppVersionInfo(Context context) {
        try {
            return context == null ? "no context" : context.getApplicationContext().getPackageName() + ':' + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            LogUtils.log(CrashReporter.class, e);
            return "";
        }
    }

    /**
     * Wraps the report text as the message of a small JSON object. The report is itself JSONObject
     * text, where line breaks appear as a backslash followed by n. Those pairs become |, and =, #,
     * & and backslash-t pairs are removed. Returns null for null input or on a JSON failure.
     */
    private static String buildUploadJson(String messageBody) {
        if (messageBody == null) {
            return null;
        }
        String result = null;
        try {
            uploadBodyPojo uploadPojo = new uploadBodyPojo();
            uploadPojo.message = messageBody.replace("\\n", "|").replaceAll("(=|#|&|\\\\t)", "");
            JSONObject uploadJson = new JSONObject();
            uploadJson.put("code", uploadPojo.code);
            uploadJson.put("key", uploadPojo.key);
            uploadJson.put("message", uploadPojo.message);
            result = uploadJson.toString();
        } catch (Throwable e) {
            LogUtils.d("CrashReporter json Exception");
        }
        return result;
    }


    /**
     * Builds the wrapper JSON, encodes it as UTF-8 and gzips it; any failure in those steps
     * returns false. With a requester, success means reportException threw no IOException. Without
     * one, the POST's own 200 check decides.
     */
    private static boolean uploadReport(String messageBody) {
        byte[] compressTextByte = null;
        try {
            String resultStr = buildUploadJson(messageBody);
            if (resultStr == null) {
                return false;
            }
            byte[] resultStrByte = resultStr.getBytes("UTF8");

            // compress body
            compressTextByte = FileUtils.gzipBytes(resultStrByte);
        } catch (Throwable e) {
            LogUtils.d("CrashReporter json or gzip generate exception");
        }

        if (compressTextByte == null) return false;
        if (networkRequester != null) {
            try {
                networkRequester.reportException(compressTextByte);
            } catch (IOException e) {
                LogUtils.log(e);
                return false;
            }
        } else {
            try {
                return postToServer(compressTextByte);
            } catch (IOException e) {
                LogUtils.log(e);
                return false;
            }
        }
        return true;
    }
}
