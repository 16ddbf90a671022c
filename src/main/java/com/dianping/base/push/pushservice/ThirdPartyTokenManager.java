/*
 * Registers a third-party push token with a bind endpoint and remembers it locally once the server
 * accepts it. The single instance holds the application context, which is used for preference
 * reads and writes and for choosing the test or production host. bindToken runs the HTTP POST on a
 * new thread each time and sends the stored pushToken (read through getPushToken) as a header.
 * Only an HTTP 200 response leads to a save; the integer type picks which preference key receives
 * the token. Each request's status code and elapsed time are reported to Push.monitorService when
 * it is set.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.log.NetLogGlobal;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTokenManager {


    /**
     * Sent as the PhoneType request header in bindToken.
     */
    public static final int SDK_VERSION_TYPE = 1;

    /**
     * Used instead of BIND_URL when Push.environment reports beta as enabled for this context.
     */
    private static final String TEST_BIND_URL = "https://push-test.example/sdkapi/bind";
    private static final String BIND_URL = "https://push.example/sdkapi/bind";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ThirdPartyTokenManager instance;

    private static final String TAG = ThirdPartyTokenManager.class.getSimpleName();

    private Context appContext;

    private ThirdPartyTokenManager(Context appContext) {
        // Keeps the application context rather than the caller's, because the singleton lives as
        // long as the process.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ThirdPartyTokenManager getInstance(Context appContext) {
        if (null == instance) {
            instance = new ThirdPartyTokenManager(appContext);
        }
        return instance;
    }

    /**
     * A null or empty id is skipped, so any value stored earlier stays in place. Exceptions from
     * the preference store are printed and swallowed. The save methods below follow the same
     * pattern, each with its own key.
     */
    private void saveMiRegId(String miRegId) {
        if (appContext == null) {
            return;
        }

        if (!TextUtils.isEmpty(miRegId)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("miRegId", miRegId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from bindToken when thirdType is 4.
     */
    private void saveHwPushToken(String hwPushToken) {
        if (appContext == null) {
            return;
        }

        if (!TextUtils.isEmpty(hwPushToken)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("hwPushToken", hwPushToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from bindToken when thirdType is 5.
     */
    private void saveGtClientId(String gtClientId) {
        if (appContext == null) {
            return;
        }

        if (!TextUtils.isEmpty(gtClientId)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("gtClientId", gtClientId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from bindToken when thirdType is 6.
     */
    private void saveMzPushId(String mzPushId) {
        if (appContext == null) {
            return;
        }

        if (!TextUtils.isEmpty(mzPushId)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("mzPushId", mzPushId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from bindToken when thirdType is 9.
     */
    private void saveVivoPushId(String vivoPushId) {
        if (appContext == null) {
            return;
        }

        if (!TextUtils.isEmpty(vivoPushId)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("vivoPushId", vivoPushId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from bindToken when thirdType is 8.
     */
    private void saveOPushId(String oPushId) {
        if (appContext == null) {
            return;
        }
        if (!TextUtils.isEmpty(oPushId)) {
            try {
                ProcessSafePreferences.getInstance(appContext).putString("oPushId", oPushId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when there is no context or no stored value. If both the first read and the
     * fallback read throw, the result is null, so callers should treat null and "" alike, as
     * TextUtils.isEmpty does.
     */
    public String getPushToken() {
        if (appContext == null) {
            return "";
        }

        String pushToken = null;
        try {
            pushToken = ProcessSafePreferences.getInstance(appContext).getString("pushToken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 读取失败时改用全局 Context 再试一次
        if (pushToken == null) {
            try {
                pushToken = ProcessSafePreferences.getInstance(NetLogGlobal.getContext()).getString("pushToken", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pushToken;
    }

    /**
     * Returns immediately and never reports the outcome to the caller. A null token is dropped
     * silently, but an empty token is still sent.
     */
    public void bindToken(final int thirdType, final String thirdToken) {
        if (appContext == null) {
            return;
        }

        if (thirdToken == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // The body is {"thirdtype": thirdType, "thirdtoken": thirdToken}. A JSONException
                // is only logged, so the body sent may be incomplete.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("thirdtype", thirdType);
                    jsonObject.put("thirdtoken", thirdToken);
                } catch (JSONException je) {
                    Log.error(TAG, je.toString());
                }

                HttpURLConnection connection = null;
                OutputStream out = null;
                BufferedReader reader = null;
                try {
                    URL url;
                    if (Push.environment.isBetaEnabled(appContext)) {
                        url = new URL(TEST_BIND_URL);
                    } else {
                        url = new URL(BIND_URL);
                    }
                    connection = (HttpURLConnection) HttpURLWrapper.a(url.openConnection());
                    connection.setRequestProperty("PushToken", getPushToken());
                    // A missing push token does not stop the request. Code -901 is reported first,
                    // and the bind is still attempted without it.
                    if (TextUtils.isEmpty(getPushToken())) {
                        Log.info(TAG, "dppush token is null");
                        if (Push.monitorService != null) {
                            Push.monitorService.pv4(0, "pushbind", 0, 0, -901, 0, 0, 0, null, null);
                        }
                    }
                    connection.setRequestProperty("SdkVersion", Push.SDK_VERSION);
                    connection.setRequestProperty("AppName", Push.packageName);
                    connection.setRequestProperty("PhoneType", String.valueOf(SDK_VERSION_TYPE));
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    // Both the connect and read timeouts are 15 seconds, so a stalled server ties
                    // up this thread for at most about 30 seconds.
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();
                    out = connection.getOutputStream();
                    // Timing starts after the connection is open, so requestCost covers writing
                    // the body and reading the response, not connection setup.
                    long requestTime = SystemClock.elapsedRealtime();
                    out.write(jsonObject.toString().getBytes("UTF-8"));

                    // For status 400 and above the error stream is read, so the failure reason can
                    // be logged. If that stream is null, reader stays null, the loop is skipped
                    // and buf stays empty.
                    InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    reader = is == null ? null : new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuffer buf = new StringBuffer();
                    while (reader != null && (line = reader.readLine()) != null) {
                        buf.append(line);
                    }

                    // Type numbers map to saves as follows: 4 saveHwPushToken, 2 saveMiRegId, 5
                    // saveGtClientId, 6 saveMzPushId, 9 saveVivoPushId and 8 saveOPushId. For
                    // example, a 200 reply for type 9 stores the token under "vivoPushId". Any
                    // other type, such as 1, is accepted by the server but saved nowhere.
                    if (connection.getResponseCode() == 200) {
                        Log.info(TAG, "bind token success: " + buf.toString());
                        if (thirdType == 4) {
                            saveHwPushToken(thirdToken);
                        } else if (thirdType == 2) {
                            saveMiRegId(thirdToken);
                        } else if (thirdType == 5) {
                            saveGtClientId(thirdToken);
                        } else if (thirdType == 6) {
                            saveMzPushId(thirdToken);
                        } else if (thirdType == 9) {
                            saveVivoPushId(thirdToken);
                        } else if (thirdType == 8) {
                            saveOPushId(thirdToken);
                        }
                    } else if (connection.getResponseCode() == 400) {
                        Log.info(TAG, "register dppush token fail, reason: " + buf.toString());
                    } else {
                        Log.info(TAG, "register dppush token fail");
                    }
                    if (com.dianping.base.push.pushservice.Push.monitorService != null) {
                        // Milliseconds from elapsedRealtime, narrowed to int.
                        int requestCost = (int) (SystemClock.elapsedRealtime() - requestTime);
                        com.dianping.base.push.pushservice.Push.monitorService.pv4(0, "pushbind", 0, 0, connection.getResponseCode(), 0, 0, requestCost, null, url.getHost());
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    // The connection is disconnected before the streams are closed. An IOException
                    // while closing is only logged.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ioe) {
                        Log.error(TAG, ioe.toString());
                    }
                }
            }
        }.start();
    }

}
