/*
 * Fetches a type's config with one lazily built fetcher per process. fetch builds the request URL
 * from the base address, then adds the type as a path segment, the package name, the version name,
 * the caller's query entries and any stored device id. It then does a blocking GET and reads the
 * body as UTF-8. Every failure, from building the URL to reading the body, ends as null, which
 * Horn treats as nothing new.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.meituan.uuid.GetUUID;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches a type's config from the config server: a GET of {@code <url>/<type>} with the app's
 * package, version and device id, answered with the config's text. The server's address is the
 * setting (system property) {@value #URL_PROPERTY}, else {@link #DEFAULT_URL}.
 */
final class HornFetcher {
    static final String URL_PROPERTY = "horn.config.url";
    static final String DEFAULT_URL = "https://horn.example/api/config";
    /**
     * These are milliseconds, set separately as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * volatile makes the double-checked creation below publish a fully built fetcher to other
     * threads.
     */
    private static volatile HornFetcher instance;
    private final Context context;

    private HornFetcher(Context context) {
        // Keeps the application context where there is one, so the process-wide fetcher does not
        // hold on to a shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    static HornFetcher getInstance(Context context, HornConfiguration configuration) {
        if (instance == null) {
            synchronized (HornFetcher.class) {
                if (instance == null) {
                    instance = new HornFetcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return the type's config, or null when the server answers none (an error, an empty body or
     * no connection)
     */
    String fetch(String type, Map<String, Object> query) {
        HttpURLConnection connection = null;
        try {
            // The property is read on each fetch, so changing it takes effect on the next fetch
            // without a restart.
            Uri.Builder uri = Uri.parse(System.getProperty(URL_PROPERTY, DEFAULT_URL)).buildUpon()
                    .appendPath(type)
                    .appendQueryParameter("app", context.getPackageName())
                    .appendQueryParameter("appVersion", versionName());
            if (query != null) {
                for (Map.Entry<String, Object> entry : query.entrySet()) {
                    // Values are turned to text with String.valueOf, so a null value is sent as
                    // "null". A key that repeats "app" or "appVersion" is added as a second
                    // parameter rather than replacing the first.
                    uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            String uuid = GetUUID.getInstance().getStoredUuid(context);
            // With no stored id, the deviceId parameter is left out entirely.
            if (uuid != null) {
                uri.appendQueryParameter("deviceId", uuid);
            }
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status but 200, including 204 and 304, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String config = out.toString("UTF-8");
            // An empty body gives null, so Horn never stores an empty config.
            return config.isEmpty() ? null : config;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Both a missing version name and a failed lookup give "", so the request still
            // carries an appVersion parameter.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
