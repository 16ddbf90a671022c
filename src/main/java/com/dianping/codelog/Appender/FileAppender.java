/*
 * Stores log entries in SQLite through DBHelper and uploads them: info entries are only stored,
 * while error entries are uploaded at once and also stored. A batch upload on a three-thread pool
 * sends every stored row as one JSON array and empties the table on success. NovaCodeLog reaches
 * the single instance made by the holder class, and a crash-flagged info entry or flush starts the
 * batch upload.
 */
package com.dianping.codelog.Appender;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.DBHelper;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.codelog.Utils.UploadListener;
import com.dianping.codelog.Utils.UploadUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Model of storing log into sqlite; NovaCodeLog's "file" appender.
 */
public class FileAppender implements Appender {

    private static FileAppender instance;
    private DBHelper dbHelper;
    private ExecutorService executor;

    /**
     * Runs on first getInstance; DBHelper is built from the context NovaCodeLog.init stores, so
     * init should come first.
     */
    private FileAppender() {

        executor = Executors.newFixedThreadPool(3);
        dbHelper = new DBHelper(NovaCodeLog.getAppContext());
    }

    public static FileAppender getInstance() {

        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Joins each row's JSON with commas inside brackets, e.g. rows a and b give "[a,b]" and no
     * rows give "[]".
     */
    private String getLogsAsJson() {

        ArrayList<JSONObject> logs = dbHelper.getAllLogs();
        String jsonLog = "";
        for (int i = 0; i < logs.size(); i++) {

            JSONObject log = logs.get(i);
            if (i == logs.size() - 1) {
                jsonLog += (log == null ? "" : log.toString());
            } else {
                jsonLog += (log == null ? "" : log.toString() + ",");
            }
        }
        return "[" + jsonLog + "]";
    }

    @Override
    public void start() {

    }

    @Override
    public void writeInfo(String category, String type, String msg) {

        dbHelper.insertLog(category, System.currentTimeMillis(), type, UploadUtils.formatMessage(msg));
    }

    @Override
    public void writeError(String category, String type, String msg) {
        String formattedMsg = UploadUtils.formatMessage(msg);
        long timestamp = System.currentTimeMillis();
        JSONObject data = UploadUtils.buildLogJson(category, timestamp, type, formattedMsg);

        // The first argument says whether the category matches the configured error category; the
        // row is stored even after this upload is sent.
        UploadUtils.uploadLog(ConfigChecker.getErrorCategory().equalsIgnoreCase(category), data, null);
        dbHelper.insertLog(category, timestamp, type, formattedMsg);
    }

    /**
     * Uploads all stored logs on a background thread.
     */
    public synchronized void uploadLogs() {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                UploadUtils.uploadLogs(getLogsAsJson(), new UploadListener() {
                    @Override
                    public void onUploadSuccess() {

                        // Clearing after success keeps the next batch from resending these rows;
                        // on failure they stay for a later attempt.
                        dbHelper.deleteAll();
                    }

                    @Override
                    public void onUploadFailure() {

                        LogLog.logError("DBHelper", "upload log fail.");
                    }
                });
            }
        });
    }

    /**
     * A crash log is uploaded with all stored logs at once.
     */
    public void writeInfo(String category, String type, String msg, boolean printCrashLog) {
        writeInfo(category, type, msg);
        if (printCrashLog) {
            uploadLogs();
        }
    }

    public void writeError(String category, String type, String msg, boolean printCrashLog) {
        writeError(category, type, msg);
    }

    public void writeWithTags(String category, String type, String[] tags, String msg) {
        // Example: type "com.A" with tags {"x","y"} is stored as "com.A::x,y"; null or empty tags
        // keep the type.
        writeInfo(category, tags == null || tags.length == 0 ? type : type + "::" + TextUtils.join(",", tags), msg);
    }

    /**
     * Stored logs as JSON text: level 0 gives all of them, a higher level only the error ones.
     */
    public List<String> queryLogs(int level) {
        List<String> result = new ArrayList<>();
        for (JSONObject log : dbHelper.getAllLogs()) {
            // optString gives an empty string for a row without a level field, so such rows appear
            // only when level is 0 or less.
            if (level <= 0 || ConfigChecker.getErrorCategory().equalsIgnoreCase(log.optString("level"))) {
                result.add(log.toString());
            }
        }
        return result;
    }

    public void flush() {
        uploadLogs();
    }

    /**
     * The JVM initializes this holder once, on first access, so the constructor runs a single
     * time.
     */
    private static final class InstanceHolder {

        static final FileAppender instance = new FileAppender();
    }
}
