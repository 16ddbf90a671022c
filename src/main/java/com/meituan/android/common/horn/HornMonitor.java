/*
 * Builds JSON monitoring reports about fetching and applying config entries, and uploads them
 * gzipped with a bounded retry. Each report is an array holding one root object with fixed
 * category fields, an env block describing the device and app, and a logs array. Per-fetch entries
 * (an optional push, then request, response and apply) share tags read from HornCacheCenter for
 * the id: the stored time string, url and online flag. buildLog wraps these entries at once, while
 * buildTag returns them bare for buildMultiLog to wrap later. Strings given to add wait in a
 * shared list guarded by its own lock until reportLogs drains it through reportLog, keeping the
 * ones that fail.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于日志上报
 */
class HornMonitor {
    /**
     * add queues logs only while this is false; volatile makes a write from any thread visible to
     * add without taking the list lock.
     */
    volatile static boolean isBegin = false;
    /**
     * Pending report strings. The list object is also the lock for add and reportLogs, so appends
     * never run during an upload pass.
     */
    private static List<String> readyToServerLogs = new ArrayList<>();

    private HornMonitor() {
    }

    /**
     * Appends a finished report string for a later reportLogs pass and keeps duplicates. When
     * isBegin is true the log is dropped, and any Throwable is swallowed, so callers never fail
     * here.
     */
    static void add(String log) {
        try {
            if (!isBegin) {
                synchronized (readyToServerLogs) {
                    readyToServerLogs.add(log);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Measures the event time from baseTime. Callers pass requestTime - parseTime as the base, so
     * the result is event - requestTime + parseTime; for example, request 10000, parse 9000 and
     * apply 10500 give 9500.
     */
    private static long adjustBaseTime(long baseTime, long currentTime) {
        return currentTime - baseTime;
    }

    /**
     * Builds a one-entry report of type config_alert tagged with the id, where ts is the wall
     * clock in whole seconds as text. If anything throws it returns an empty string, which
     * reportLog skips without a network call.
     */
    private static String buildAlertLog(Context context, String id) {
        JSONArray logArray = new JSONArray();
        String result = "";
        try {
            JSONObject root = new JSONObject();
            root.put("category", "fe_config_report");
            root.put("category_type", "fe_perf");
            root.put("env", populateEnvObj(context));

            JSONArray logs = new JSONArray();
            JSONObject tags = new JSONObject();
            tags.put("source", id);

            JSONObject logObj = new JSONObject();
            logObj.put("tags", tags);
            logObj.put("type", "config_alert");
            logObj.put("ts", "" + System.currentTimeMillis() / 1000);
            logs.put(logObj);


            root.put("logs", logs);
            logArray.put(root);
            Logw.d("HORN_DEBUG", "populate alert log" + logArray);
            result = logArray.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;

    }

    /**
     * Builds the config_apply entry, whose value tag is 1 or 0 for the apply result. ts is the
     * shifted apply moment in seconds, and value is its millisecond offset from ots: applyTs 9500
     * with ots 9000 gives 500, and with ots -1 from an unparsable time it gives 9501.
     */
    @NonNull
    private static JSONObject buildApplyObj(String id, String respETag, long requestTime, long applyTime, long parseTime, boolean applyResult, String source, String currentTime, String url, boolean online, long ots) throws JSONException {
        JSONObject tags2 = new JSONObject();
        tags2.put("source", source);
        tags2.put("etag", respETag);
        tags2.put("time", currentTime);
        tags2.put("url", url);
        tags2.put("isOnline", online);
        tags2.put("key", "config_apply");
        tags2.put("value", applyResult ? "1" : "0");
        tags2.put("from", id);

        JSONObject applyObj = new JSONObject();
        applyObj.put("tags", tags2);
        applyObj.put("type", "config_monitor");
        long applyTs = adjustBaseTime(requestTime - parseTime, applyTime);
        applyObj.put("ts", "" + applyTs / 1000);
        applyObj.put("value", "" + (applyTs - ots));
        return applyObj;
    }

    /**
     * Builds a full report for one fetch of id, with every entry sharing the stored time, url and
     * online flag from cacheCenter. Any failure, including one inside the entry builders, yields
     * an empty string.
     */
    static String buildLog(Context context, HornCacheCenter cacheCenter, Map<String, Object> logMap, String id, String source, String currEtag, String respETag, long respTime, long requestTime, long parseTime, long applyTime, int statusCode, boolean applyResult) {
        JSONArray logArray = new JSONArray();
        String result = "";
        try {
            JSONObject root = new JSONObject();
            root.put("category", "fe_config_report");
            root.put("category_type", "fe_perf");
            root.put("env", populateEnvObj(context));

            JSONArray logs = new JSONArray();
            // originTime feeds three derived values: the online flag, ts as epoch milliseconds (or
            // -1), and the display time in Asia/Shanghai.
            String originTime = cacheCenter.obtainTime(id);
            String url = cacheCenter.obtainUrl(id);
            boolean online = isOnline(cacheCenter, originTime);
            long ts = obatinTimeStamp(originTime);
            String currentTime = switchTimeZone(originTime);

            // The push entry is added only when a map is given, and it goes first, so the logs
            // array keeps the order push, request, response, apply.
            if (logMap != null) {
                logs.put(buildPushObj(logMap, requestTime, parseTime, currentTime, url, online, ts));
            }

            logs.put(buildRequestObj(id, respTime, currEtag, requestTime, parseTime, source, currentTime, url, online, ts));
            logs.put(buildResponseObj(statusCode + "", id, respETag, requestTime, parseTime, source, currentTime, url, online, ts));
            logs.put(buildApplyObj(id, respETag, requestTime, applyTime, parseTime, applyResult, source, currentTime, url, online, ts));


            root.put("logs", logs);
            logArray.put(root);
            Logw.d("HORN_DEBUG", "populate network log" + logArray);
            result = logArray.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps entries that are already built, such as buildTag output for several ids, in one root
     * with the env block. An empty list gives a root with an empty logs array, not an empty
     * string.
     */
    static String buildMultiLog(Context context, List<JSONObject> objects) {
        JSONArray logArray = new JSONArray();
        String result = "";
        try {
            JSONObject root = new JSONObject();
            root.put("category", "fe_config_report");
            root.put("category_type", "fe_perf");
            root.put("env", populateEnvObj(context));

            JSONArray logs = new JSONArray();
            for (JSONObject obj : objects) {
                logs.put(obj);
            }


            root.put("logs", logs);
            logArray.put(root);
            Logw.d("HORN_DEBUG", "populate network log" + logArray);
            result = logArray.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Adds time, url and isOnline to the caller's map, which stays changed after return, and takes
     * out its ts entry. That entry must be a Long; otherwise the cast or unboxing throws and
     * buildLog returns an empty string.
     */
    @NonNull
    private static JSONObject buildPushObj(Map<String, Object> map, long requestTime, long parseTime, String contentTime, String url, boolean online, long ts) throws JSONException {
        map.put("time", contentTime);
        map.put("url", url);
        map.put("isOnline", online);
        long pts = (long) map.remove("ts");
        JSONObject tags1 = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Entries with an empty key or a null value, such as a null url, are left out of the
            // tags.
            if (key != null && key.length() != 0 && value != null) {
                tags1.put(entry.getKey(), entry.getValue());
            }
            // status is written on every pass. The map always holds at least the three keys put
            // above, so the tag is always present.
            tags1.put("status", "standard");
        }


        JSONObject pushObj = new JSONObject();
        pushObj.put("tags", tags1);
        pushObj.put("type", "config_monitor");
        // pts is the push moment, shifted by the same base as the other entries so that all of
        // them share one scale.
        long pushTs = adjustBaseTime(requestTime - parseTime, pts);
        pushObj.put("ts", "" + pushTs / 1000);
        pushObj.put("value", "" + (pushTs - ts));
        return pushObj;
    }

    /**
     * Builds the config_request entry with the current etag and a fixed value of 1. Its time comes
     * from respTime: with request 10000, parse 9000 and respTime 10200, requestTs is 9200 and ts
     * is 9.
     */
    @NonNull
    private static JSONObject buildRequestObj(String id, long respTime, String currEtag, long requestTime, long parseTime, String source, String currentTime, String url, boolean online, long ts) throws JSONException {
        JSONObject tags13 = new JSONObject();
        tags13.put("source", source);
        tags13.put("etag", currEtag);
        tags13.put("time", currentTime);
        tags13.put("url", url);
        tags13.put("isOnline", online);
        tags13.put("key", "config_request");
        tags13.put("value", "1");
        tags13.put("from", id);

        JSONObject requestObj = new JSONObject();
        requestObj.put("tags", tags13);
        requestObj.put("type", "config_monitor");
        long requestTs = adjustBaseTime(requestTime - parseTime, respTime);
        requestObj.put("ts", "" + requestTs / 1000);
        requestObj.put("value", "" + (requestTs - ts));
        return requestObj;
    }

    /**
     * Builds the config_response entry with the response etag and the HTTP status as text. Its
     * event time is requestTime itself, so the shift cancels out and responseTs always equals
     * parseTime; parse 9000 gives ts 9.
     */
    @NonNull
    private static JSONObject buildResponseObj(String statusCode, String id, String respETag, long requestTime, long parseTime, String source, String currentTime, String url, boolean online, long ts) throws JSONException {
        JSONObject tags14 = new JSONObject();
        tags14.put("source", source);
        tags14.put("etag", respETag);
        tags14.put("time", currentTime);
        tags14.put("url", url);
        tags14.put("isOnline", online);
        tags14.put("key", "config_response");
        tags14.put("value", statusCode);
        tags14.put("from", id);

        JSONObject responseObj = new JSONObject();
        responseObj.put("tags", tags14);
        responseObj.put("type", "config_monitor");
        long responseTs = adjustBaseTime(requestTime - parseTime, requestTime);
        responseObj.put("ts", "" + responseTs / 1000);
        responseObj.put("value", "" + (responseTs - ts));
        return responseObj;
    }

    /**
     * Returns the request, response and apply entries for one fetch without the env wrapper. Only
     * JSONException is caught, so such a failure leaves the entries built before it in the list,
     * and other exceptions reach the caller.
     */
    static List<JSONObject> buildTag(HornCacheCenter cacheCenter, String id, String source, String currEtag, long respTime, long requestTime, long parseTime, long applyTime, String respETag, int statusCode, boolean applyResult) {
        List<JSONObject> objs = new ArrayList<>();
        try {
            String originTime = cacheCenter.obtainTime(id);
            String url = cacheCenter.obtainUrl(id);
            long ts = obatinTimeStamp(originTime);
            boolean online = isOnline(cacheCenter, originTime);
            String currentTime = switchTimeZone(originTime);
            objs.add(buildRequestObj(id, respTime, currEtag, requestTime, parseTime, source, currentTime, url, online, ts));
            objs.add(buildResponseObj(statusCode + "", id, respETag, requestTime, parseTime, source, currentTime, url, online, ts));
            objs.add(buildApplyObj(id, respETag, requestTime, applyTime, parseTime, applyResult, source, currentTime, url, online, ts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objs;
    }


    /**
     * True when the number stored in the cache center's init file is at most the stored time as
     * epoch milliseconds. An unparsable time, a missing or non-numeric stored value, or any other
     * error gives false.
     */
    private static boolean isOnline(HornCacheCenter cacheCenter, String originTime) {
        boolean online = false;
        try {
            Date date = originDateFormat().parse(originTime);
            Long onlineTs = Long.valueOf(cacheCenter.obtainData(cacheCenter.getInitFile()));
            online = onlineTs <= date.getTime();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return online;
    }

    /**
     * Parses the stored UTC time into epoch milliseconds and returns -1 when it is null or
     * malformed.
     */
    private static long obatinTimeStamp(String originTime) {
        long ts = -1;
        try {
            Date date = originDateFormat().parse(originTime);
            ts = date.getTime();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ts;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable state and is not
     * thread-safe. The pattern reads ISO-8601 text with a literal Z as UTC.
     */
    @NonNull
    private static SimpleDateFormat originDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Fills the env block of each report from Build fields and HornUtils lookups, and sdkVersion
     * is a fixed string.
     */
    @NonNull
    private static JSONObject populateEnvObj(Context context) throws JSONException {
        JSONObject env = new JSONObject();
        env.put("os", "Android");
        env.put("osVersion", Build.VERSION.RELEASE);
        env.put("sdkVersion", "0.2.9");
        env.put("deviceProvider", Build.MANUFACTURER);
        env.put("app", HornUtils.getPackageName(context));
        env.put("appVersion", HornUtils.getVersionName(context));
        env.put("deviceType", Build.MODEL);
        env.put("mccmnc", HornUtils.getMccmnc(context));
        env.put("token", HornUtils.obtainValue(HornUtils.obtainToken(context), "YOUR_HORN_TOKEN"));
        env.put("deviceId", HornUtils.obtainValue(GetUUID.a().b(context), ""));
        return env;
    }

    /**
     * Builds an alert for id and uploads it at once on the calling thread, bypassing the queue.
     */
    static boolean reportAlertLog(Context context, String id) {
        return reportLog(buildAlertLog(context, id));
    }

    /**
     * Uploads one report gzipped as an octet-stream body. It returns true only when both the HTTP
     * code and the status in the response body are 200. Empty data, a failed gzip or a null call
     * return false without a request.
     */
    static boolean reportLog(String data) {
        boolean success = false;
        if (!TextUtils.isEmpty(data)) {
            byte[] content = HornUtils.convertGZip(data);
            if (content != null) {
                RequestBody body = RequestBodyBuilder.build(content, "application/octet-stream");
                Call<HornFetcher.ReportResponse> call = HornUtils.obtainService().postLogData(body);
                if (call != null) {
                    // times counts the remaining attempts. With 3 and repeated non-200 codes there
                    // are three requests, and with 0 or less there is still one.
                    int times = HornUtils.obtainRetryTimes();
                    int resp1 = -1;
                    int resp2 = -1;
                    while (true) {
                        try {
                            // Each attempt runs a clone, because a Retrofit call can be executed
                            // only once.
                            call = call.clone();
                            Response<HornFetcher.ReportResponse> response = call.execute();
                            if (response == null) {
                                break;
                            }
                            resp1 = response.code();
                            Logw.d("HORN_DEBUG", "loguploader url:" + response.url());
                            Logw.d("HORN_DEBUG", "loguploader httpCode:" + resp1);
                            Logw.d("HORN_DEBUG", "loguploader message:" + response.message());
                            // resp2 is read only from a 200 response that has a body. Otherwise it
                            // stays -1 and the report counts as failed.
                            if (resp1 == 200 && response.body() != null) {
                                Object obj = response.body();
                                HornFetcher.ReportResponse report = (HornFetcher.ReportResponse) obj;
                                resp2 = report.status;
                                Logw.d("HORN_DEBUG", "loguploader statusCode:" + resp2);
                            }
                        } catch (Throwable t) {
                            // an exception ends the upload without another attempt
                            if (resp1 != 200 || resp2 != 200) {
                                HornUtils.sleepForNext(times);
                            }
                            return success;
                        }
                        // A 200 ends the loop whether or not the body status is 200, and only a
                        // full success skips the sleepForNext call.
                        if (resp1 == 200) {
                            success = (resp1 == 200 && resp2 == 200);
                            if (!success) {
                                HornUtils.sleepForNext(times);
                            }
                            return success;
                        }
                        // only a non-200 HTTP code is retried
                        HornUtils.sleepForNext(times);
                        times -= 1;
                        if (times <= 0) {
                            return success;
                        }
                    }
                    // Reached only through the break on a null response, so that case also returns
                    // false after one sleepForNext call.
                    HornUtils.sleepForNext(times);
                }
            }
        }
        return success;
    }

    /**
     * Uploads every queued report in order and removes each one that succeeds, so failures stay
     * for the next call. The lock is held through all network calls, so add blocks until the pass
     * ends. It returns true once the pass finishes even if some uploads failed, and false only if
     * something threw.
     */
    static boolean reportLogs() {
        boolean result = false;
        try {
            synchronized (readyToServerLogs) {
                Iterator<String> it = readyToServerLogs.iterator();
                while (it.hasNext()) {
                    String tag = it.next();
                    boolean partialResult = reportLog(tag);
                    if (partialResult) {
                        it.remove();
                    }
                }
                result = true;
            }
        } catch (Throwable t) {

        }
        return result;
    }

    /**
     * Rewrites the stored UTC time as English text in the Asia/Shanghai zone, with the weekday
     * name and a numeric offset. When parsing fails, the original string is returned unchanged,
     * including null.
     */
    private static String switchTimeZone(String originTime) {
        String currentTime = originTime;
        try {
            Date date = originDateFormat().parse(originTime);
            SimpleDateFormat currentFormat = new SimpleDateFormat("EEEE MM dd yyyy HH:mm:ss Z", Locale.ENGLISH);
            currentFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            currentTime = currentFormat.format(date);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return currentTime;
    }
}
