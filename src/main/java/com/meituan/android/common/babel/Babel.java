/*
 * Queues logs to a file and passes each one on to observers. The log methods do nothing until init
 * has set a context. The mock flag and the config are static state that each write reads. Each
 * write runs under the class lock: it stamps the rt and mock flags and the config fields into the
 * log's JSON, appends that as one UTF-8 line, then copies the JSON into a map with "type" set to
 * the log's token for the subject.
 */
package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes logs for reporting: each log is completed with the host's BabelConfig and queued one
 * JSON object a line in the app's files/babel/logs ("rt" marks those to send at once), then handed
 * to the observer attached for its token.
 */
public final class Babel {
    static final String LOGS_FILE = "babel/logs";

    private static volatile Context context;
    private static volatile BabelConfig config;
    private static volatile boolean mock;

    private Babel() {
    }

    public static void init(Context appContext) {
        // Keeps whichever config is already set, so before any two-argument init this passes null
        // and logs carry no config fields.
        init(appContext, config);
    }

    public static synchronized void init(Context appContext, BabelConfig babelConfig) {
        // Holding the application context keeps no activity alive; when that answer is null, the
        // given context is used.
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
        config = babelConfig;
    }

    public static void mock(Context appContext, boolean enable) {
        // The context argument is ignored. Only the flag changes, and later logs carry it as
        // "mock".
        mock = enable;
    }

    public static void attach(String type, Observer observer) {
        Subject.getInstance().attach(type, observer);
    }

    public static void log(Log log) {
        write(log, false);
    }

    public static void logRT(Log log) {
        write(log, true);
    }

    public static void log(String tag, String details, Map<String, Object> optional) {
        write(new Log.Builder(details).tag(tag).optional(optional).build(), false);
    }

    public static void logRT(String tag, String details, Map<String, Object> optional) {
        write(new Log.Builder(details).tag(tag).optional(optional).build(), true);
    }

    private static synchronized void write(Log log, boolean realTime) {
        if (context == null || log == null) {
            return;
        }
        JSONObject json = log.toJson();
        try {
            json.put("rt", realTime);
            json.put("mock", mock);
            BabelConfig current = config;
            if (current != null) {
                json.put("appVersion", current.getAppVersion());
                json.put("appToken", current.getToken());
                json.put("apkHash", current.getApkHash());
                json.put("uuid", current.getUuid());
                json.put("buildVersion", current.getBuildVersion());
            }
        } catch (RuntimeException | JSONException e) {
            // a config that fails to answer leaves its fields out
        }
        File file = new File(context.getFilesDir(), LOGS_FILE);
        // Creates files/babel when it is absent; the append stream below cannot open the file
        // without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((json.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("Babel", "log not queued", e);
        }
        // Observers are still told when the file write failed; the map holds every JSON field plus
        // "type".
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, json.opt(key));
        }
        fields.put("type", log.getToken());
        Subject.getInstance().nodifyObservers(fields);
    }
}
