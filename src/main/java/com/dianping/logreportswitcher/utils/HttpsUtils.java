/*
 * Fetches the remote log configuration with an HTTP GET on a new background thread, and lets
 * concurrent callers share one fetch. While a fetch runs, further callbacks are queued in a shared
 * map of weak references. When the fetch ends, each still-reachable callback gets the response's
 * hertz array as text, or null on the error paths, and the map is emptied. A successful response
 * is also passed whole to MemoryUtils.saveConfig.
 */
package com.dianping.logreportswitcher.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.logreportswitcher.IHertzCfgGetCallBack;
import com.dianping.logreportswitcher.IInitParameter;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.logreportswitcher.XLog;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class HttpsUtils {
    private static final String DEFAULT_CONFIG_URL = "https://logconfig.example/broker-service/api/config?op=all&v=3&";
    private static final String ALT_CONFIG_URL = "https://logconfig-alt.example/broker-service/api/config?op=all&v=3&";

    private static String TAG = HttpsUtils.class.getSimpleName();
    private static boolean useAlternateHost = false;
    /**
     * Created lazily under the class lock in requestConfig; it is set true when a fetch thread is
     * started and reset by that thread when fetchConfig returns.
     */
    private static AtomicBoolean requestInProgress;

    /**
     * Keyed by callback.toString(), so two callbacks with equal text replace each other; weak
     * values let an unreferenced callback be collected and then skipped.
     */
    private static ConcurrentHashMap<String, WeakReference<IHertzCfgGetCallBack>> callbacks = new ConcurrentHashMap<>();

    public static ConcurrentMap<String, WeakReference<IHertzCfgGetCallBack>> getCallbacks() {
        return callbacks;
    }

    public static synchronized void requestConfig(final IInitParameter parameter, final IHertzCfgGetCallBack callback) {
        // Without parameters no request is made, and the callback is answered with null at once.
        if (parameter == null) {
            if (callback != null) {
                callback.onConfigReceived(null);
            }
            return;
        }
        if (requestInProgress == null) {
            requestInProgress = new AtomicBoolean(false);
        }
        // 正在请求远程配置时，该次请求被忽略，回调添加进请求队列
        if (requestInProgress.get()) {
            if (callback != null) {
                callbacks.put(callback.toString(), new WeakReference<>(callback));
            }
            return;
        }
        // Runs under the class lock after the get check above, so only one caller per idle period
        // starts a thread.
        if (requestInProgress.compareAndSet(false, true)) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Registered on the worker thread before the fetch, so this callback
                            // is already in the map when notifyCallbacks runs.
                            callbacks.put(callback.toString(), new WeakReference<>(callback));
                        }
                        fetchConfig(parameter);
                        requestInProgress.set(false);
                    }
                }).start();
            } catch (Exception e) {
                // Creating or starting the thread failed, so the flag is cleared to let a later
                // call try again.
                requestInProgress.set(false);
                XLog.logException(TAG, e);
            } catch (AssertionError | InternalError e) {
                requestInProgress.set(false);
                XLog.logThrowable(TAG, e);
            }
        }
    }

    private static void notifyCallbacks(String config) {
        if (callbacks != null) {
            Set<Map.Entry<String, WeakReference<IHertzCfgGetCallBack>>> entries = callbacks.entrySet();
            for (Map.Entry<String, WeakReference<IHertzCfgGetCallBack>> entry : entries) {
                if (entry != null) {
                    WeakReference<IHertzCfgGetCallBack> callBackWeakReference = entry.getValue();
                    if (callBackWeakReference != null && callBackWeakReference.get() != null) {
                        // Each live callback is called on the fetch thread, not on the thread that
                        // requested the config.
                        callBackWeakReference.get().onConfigReceived(config);
                    }
                }
            }
            // Emptying the map after the loop means each registration is answered at most once.
            callbacks.clear();
        }
    }

	public static void setUseAlternateHost(boolean isUseAlternateHost) {
		useAlternateHost = isUseAlternateHost;
	}

    private static void fetchConfig(IInitParameter parameter) {
        Log.e(TAG, "start request config.");
        String configUrl = getConfigUrl();
        Log.i(TAG, "URL Path : " + configUrl);
        configUrl += "appId=" + parameter.getAppId()
                + "&appVersion=" + Utils.getVersionCode(LogReportSwitcher.getInstance().getContext())
                + "&compress=false";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(configUrl).openConnection());
            Set<Map.Entry<String, String>> entries = AppUtils.buildRequestHeaders(LogReportSwitcher.getInstance().getContext(), parameter).entrySet();
            XLog.logError(TAG, "header:" + entries.toString());
            for (Map.Entry<String, String> entry : entries) {
                if (entry != null) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Reads time out after 15 seconds and connecting after 20 seconds; either timeout
            // throws, and the catch below gives the callbacks null.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("GET");
            // For a status of 400 or higher, HttpURLConnection throws here, so such responses
            // reach the catch block rather than the status test below.
            inputStream = urlConnection.getInputStream();
            int code = urlConnection.getResponseCode();
            MemoryUtils.getInstance().onConfigRequestDone();
            // Integer division keeps only the status class: 204 / 100 = 2 passes, while 304 / 100
            // = 3 does not.
            if (code / 100 == 2) {
                int readLen;
                byte[] buff = new byte[1024];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while ((readLen = inputStream.read(buff)) >= 0) {
                    outputStream.write(buff, 0, readLen);
                }
                byte[] data = outputStream.toByteArray();
                if (!Utils.isEmpty(data)) {
                    data = Utils.gunzip(data);
                    XLog.logDebug("LogReportSwitcher", "1 > fetch config form net");
                    if (!Utils.isEmpty(data)) {
                        String result = new String(data);
                        code = urlConnection.getResponseCode();
                        XLog.logError(TAG, result);
                        if (code / 100 == 2) {
                            XLog.logError(TAG, result);
                            if (!TextUtils.isEmpty(result)) {
                                // Parsing happens before saving, so a body that is not a JSON
                                // object throws JSONException, is not saved, and the callbacks
                                // receive null.
                                JSONObject actualRes = new JSONObject(result);
                                MemoryUtils.getInstance().saveConfig(result);
                                notifyCallbacks(actualRes.optJSONArray("hertz").toString());
                            } else {
                                notifyCallbacks(null);
                            }
                        } else {
                            XLog.logError(TAG, "responseCode:" + code);
                            notifyCallbacks(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MemoryUtils.getInstance().onConfigRequestDone();
            notifyCallbacks(null);
            XLog.logException(TAG, e);
        } catch (AssertionError | InternalError e) {
            MemoryUtils.getInstance().onConfigRequestDone();
            notifyCallbacks(null);
            XLog.logThrowable(TAG, e);
        } finally {
            // Runs on every path, closing the stream before disconnecting; close failures are only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (AssertionError e) {
                    e.printStackTrace();
                }
            }
        }
    }

	private static String getConfigUrl() {
		// A logreportswitcher.config.url system property replaces both hosts. fetchConfig appends
		// "appId=" directly, so an override must end where a query parameter can follow, such as
		// with '&'.
		return System.getProperty("logreportswitcher.config.url", useAlternateHost ? ALT_CONFIG_URL : DEFAULT_CONFIG_URL);
	}
}
