/*
 * Log rows become JSON objects of level, time, category and text. A single row is wrapped into a
 * one-element array, and post sends an array under "logs" in a body object, adding the extra
 * info's JSON, message and tag when an IExtraLogInfo is registered. The listener hears success for
 * a 2xx answer and failure for anything else, including a missing address, disabled uploads or any
 * exception.
 */
package com.dianping.codelog.Utils;

import android.text.TextUtils;

import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shapes log rows and posts them, with the app's extra info, to the upload address.
 */
public class UploadUtils {
    private static final String TAG = "UploadUtils";

    public static String normalizeTag(String tag) {
        // Null becomes the empty string so callers never handle a null tag; surrounding whitespace
        // is dropped.
        return tag == null ? "" : tag.trim();
    }

    public static String formatMessage(String msg) {
        return msg == null ? "" : msg;
    }

    public static JSONObject buildLogJson(String level, long time, String category, String log) {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("time", time);
            json.put("category", category);
            json.put("log", log);
        } catch (Exception e) {
            LogLog.logError(TAG, "build log json fail.");
        }
        return json;
    }

    /**
     * Posts one log on a thread of its own; a log that is not an error has no address and stays
     * local.
     */
    public static void uploadLog(final boolean forError, final JSONObject data, final UploadListener listener) {
        new Thread("codelog upload") {
            @Override
            public void run() {
                // Concatenation turns the JSONObject into its JSON text, and the brackets make it
                // a one-element array that post parses like a batch.
                notifyListener(listener, post(ConfigChecker.getUploadUrl(forError), "[" + data + "]"));
            }
        }.start();
    }

    /**
     * Posts a JSON array of logs on the calling thread.
     */
    public static void uploadLogs(String logsJson, UploadListener listener) {
        // Runs on the caller's thread and blocks for up to the two 15-second timeouts; it always
        // uses the error address.
        notifyListener(listener, post(ConfigChecker.getUploadUrl(true), logsJson));
    }

    private static void notifyListener(UploadListener listener, boolean success) {
        if (listener != null) {
            if (success) {
                listener.onUploadSuccess();
            } else {
                listener.onUploadFailure();
            }
        }
    }

    private static boolean post(String url, String logsJson) {
        // A missing address or switched-off uploads counts as a failure without touching the
        // network.
        if (TextUtils.isEmpty(url) || !ConfigChecker.isUploadEnabled()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            // Throws if logsJson is not a JSON array, which the catch below turns into a failure.
            body.put("logs", new JSONArray(logsJson));
            IExtraLogInfo extra = NovaCodeLog.getExtraLogInfo();
            if (extra != null) {
                body.put("extra", extra.getExtraJson());
                body.put("message", extra.getExtraMessage());
                body.put("tag", extra.getExtraTag());
            }
            conn = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url).openConnection());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any 2xx counts as success: 204 / 100 is 2, while 302 / 100 is 3 and fails.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            LogLog.logError(TAG, "upload log fail: " + e);
            return false;
        } finally {
            // Runs on every path once a connection was opened, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
