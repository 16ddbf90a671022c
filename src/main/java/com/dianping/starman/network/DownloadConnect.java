/*
 * Opens one HTTP request for a fixed URL and returns its status, body stream and headers as a
 * DownloadResponseConnected. setMethod, setHeader(s) and setProxy only record settings. connect()
 * applies them, so they must be called before it. connect() opens the connection through the proxy
 * if one is set, adds the stored headers, sets the method and the StarmanConfig timeouts, then
 * connects and reads the response. disconnect() closes only the body stream obtained by connect().
 */
package com.dianping.starman.network;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.starman.StarmanConfig;
import com.dianping.starman.action.DownloadConnectionAction;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadConnect implements DownloadConnectionAction {
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Map<String, List<String>> headers;
    private int responseCode;

    private HashMap<String, List<String>> requestProperties = new HashMap<String, List<String>>();
    private String url = "";
    private String method = "GET";
    private Proxy proxy;


    public DownloadConnect(String url) {
        this.url = url;
    }

    private void applyRequestProperties() {
        // connection is only set inside connect(), so before that there is nothing to apply to; an
        // empty map means no extra headers.
        if (connection == null || requestProperties.isEmpty()) {
            return;
        }

        Set<String> keys = requestProperties.keySet();
        for (String key : keys) {
            List<String> valueList = requestProperties.get(key);

            if (TextUtils.isEmpty(key) || valueList == null || valueList.isEmpty()) {
                //ignore this property
                continue;
            } else {
                // addRequestProperty keeps earlier values, so every entry of the list is sent.
                for (String value : valueList) {
                    connection.addRequestProperty(key, value);
                }
            }
        }
    }

    @Override
    public void disconnect() {
        try {
            // Does nothing if connect() never got a stream. A close failure is printed, not
            // thrown.
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void setHeader(String key, String value) {
        // A single value is wrapped in a fresh list. Because setHeaders uses put, this replaces
        // any values set earlier for the same key.
        List<String> valueList = new LinkedList<String>();
        valueList.add(value);
        setHeaders(key, valueList);
    }

    @Override
    public void setHeaders(String key, List<String> valueList) {
        // The list is stored as given and read only in connect(), so a later call with the same
        // key wins.
        requestProperties.put(key, valueList);
    }

    @Override
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Connected connect() throws Exception {
        URL urlObject = new URL(url);
        if (proxy != null) {
            connection = (HttpURLConnection) HttpURLWrapper.a(urlObject.openConnection(proxy));
        } else {
            connection = (HttpURLConnection) HttpURLWrapper.a(urlObject.openConnection());
        }
        connection.setDoInput(true);
        applyRequestProperties();

        // Before API level 8 this turns off HTTP keep-alive for the whole process through a system
        // property, not just for this connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        // A null or empty method leaves HttpURLConnection's own default request method in place.
        if (!TextUtils.isEmpty(method)) {
            connection.setRequestMethod(method);
        }
        // Timeouts are read from StarmanConfig on each connect(), so a config change applies to
        // the next request.
        int connectTime = StarmanConfig.getConnectTimeout();
        int readTime = StarmanConfig.getReadTimeout();
        connection.setConnectTimeout(connectTime);
        connection.setReadTimeout(readTime);
        connection.connect();

        responseCode = connection.getResponseCode();
        // For status codes of 400 and above, HttpURLConnection.getInputStream() throws, so
        // connect() propagates that exception instead of returning a response.
        inputStream = connection.getInputStream();
        headers = connection.getHeaderFields();

        return new DownloadResponseConnected(responseCode, inputStream, headers);
    }
}
