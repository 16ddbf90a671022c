/*
 * Posts the push token and app key as JSON to the upload endpoint, on a new thread for each call,
 * then reports the outcome through onResult and the overridable onUploadResult hook. upload stores
 * the token in a field, and onConnected and getBody read that field while the request is built, so
 * the headers and the body carry the same value. getUrl picks the test endpoint only when
 * Push.environment is set and reports beta as enabled.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the app's push token to the push server, on its own thread, as the bind requests of
 * ThirdPartyTokenManager go: a JSON body posted with the SDK's headers; onUploadResult tells
 * whether the server took it (HTTP 200).
 */
public class TokenUploadTask implements UploadCallback {

    private static final String TAG = TokenUploadTask.class.getSimpleName();

    private static final String TEST_UPLOAD_URL = "https://push-test.example/sdkapi/token";
    private static final String UPLOAD_URL = "https://push.example/sdkapi/token";

    private final Context context;
    private String token;

    public TokenUploadTask(Context context) {
        this.context = context;
    }

    public void upload(final String token) {
        this.token = token;
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) HttpURLWrapper.a(new URL(getUrl()).openConnection());
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Headers are added here, before getOutputStream opens the connection, because
                    // request properties can't be set once it is connected.
                    onConnected(connection);
                    OutputStream out = connection.getOutputStream();
                    out.write(getBody().toString().getBytes("UTF-8"));
                    out.close();
                    // Only status 200 counts as success; any other code, such as 201 or 500, is
                    // reported as a failure.
                    success = connection.getResponseCode() == 200;
                    // The reply body is never read, only closed. getErrorStream may return null,
                    // which is why the null check is needed.
                    InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached after every attempt, including exceptions and timeouts, so onResult runs
                // exactly once per upload, on this background thread.
                onResult(success);
            }
        }.start();
    }

    @Override
    public void onConnected(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("PushToken", token);
        conn.setRequestProperty("SdkVersion", Push.SDK_VERSION);
        conn.setRequestProperty("AppName", context.getPackageName());
        conn.setRequestProperty("PhoneType", String.valueOf(ThirdPartyTokenManager.SDK_VERSION_TYPE));
    }

    @Override
    public String getUrl() {
        return Push.environment != null && Push.environment.isBetaEnabled(context) ? TEST_UPLOAD_URL : UPLOAD_URL;
    }

    @Override
    public JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("appKey", Push.appKey);
        } catch (JSONException e) {
            Log.error(TAG, e.toString());
        }
        return body;
    }

    @Override
    public void onResult(boolean success) {
        Log.info(TAG, "token upload " + (success ? "done" : "failed"));
        onUploadResult(success);
    }

    /**
     * Empty hook for subclasses; it runs on the upload thread, not the caller's.
     */
    public void onUploadResult(boolean success) {
    }
}
