/*
 * Reports SDK log entries to a remote endpoint and keeps entries that fail to send in the SQLite
 * cache of StatisticsDBManager. reportLog starts one thread per non-empty log; the thread takes
 * sendLock and calls sendLogs, which opens a POST connection, merges every cached log with the new
 * one into a body of the form {"logarray":[...]}, and clears the cache on a 2xx response or caches
 * the new log otherwise. The instance is a process-wide singleton, and its Context is held in a
 * static field.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计票相关帮助类
 */
public class StatisticsHelper {

    private static final String PRIMARY_REPORT_URL = "https://report.example/sdklog/report";
    private static final String BACKUP_REPORT_URL = "https://report-backup.example/sdklog/report";
    /**
     * Applied to both the connect and the read timeout, so each may wait up to 15 seconds.
     */
    private static final int REPORT_TIMEOUT_MS = 15000;

    // Singleton instance
    private static StatisticsHelper instance = null;
    // Context used for reporting
    private static Context appContext;
    // Tag for logging
    private static final String TAG = StatisticsHelper.class.getSimpleName();

    private StatisticsDBManager statisticsDBManager;

    // Serializes report sends so cached logs are read and cleared by one send at a time.
    private final Object sendLock = new Object();

    /**
     * If creating the database manager throws, statisticsDBManager stays null and every later
     * sendLogs call does nothing.
     */
    private StatisticsHelper(Context context) {
        appContext = context;
        try {
            statisticsDBManager = new StatisticsDBManager(context);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the first caller's Context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public synchronized static StatisticsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsHelper.class) {
                if (instance == null) {
                    instance = new StatisticsHelper(context);
                }
            }
        }
        return instance;
    }

    private void sendLogs(String log) {
        if (statisticsDBManager != null) {
            HttpURLConnection conn = null;
            OutputStream out = null;

            try {
                URL url = null;
                if (Push.environment.isBetaEnabled(appContext)) {
                    url = new URL(BACKUP_REPORT_URL);
                } else {
                    url = new URL(PRIMARY_REPORT_URL);
                }

                // Timing starts before the connection is opened, so the measured time covers
                // connect, upload and reading the response code.
                long startTime = SystemClock.elapsedRealtime();

                conn = (HttpURLConnection) HttpURLWrapper.a(url.openConnection());

                // 设置http header
                // 传入PushToken
                conn.setRequestProperty("PushToken", Push.getPushToken(appContext));
                // 传入SdkVersion
                conn.setRequestProperty("SdkVersion", Push.SDK_VERSION);
                // 传入AppName
                conn.setRequestProperty("AppName", Push.packageName);
                // 传入PhoneType(android:1)
                conn.setRequestProperty("PhoneType", String.valueOf(1));

                // 设置POST
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(REPORT_TIMEOUT_MS);
                conn.setUseCaches(false);
                conn.setReadTimeout(REPORT_TIMEOUT_MS);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Merge current log with database logs
                ArrayList<String> logs = statisticsDBManager.getLogs();
                logs.add(log);

                JSONArray jsonArray = new JSONArray();
                for (String item : logs) {
                    // Each entry must parse as a JSON object; otherwise the JSONException jumps to
                    // the catch block, which caches the new log and leaves the cached ones in
                    // place.
                    JSONObject jsonObj = new JSONObject(item);
                    jsonArray.put(jsonObj);
                }

                JSONObject extraJson = new JSONObject();
                extraJson.put("logarray", jsonArray);

                out = conn.getOutputStream();
                out.write(extraJson.toString().getBytes("UTF-8"));

                // Integer division keeps the class of the status: 204 / 100 = 2 counts as success,
                // while 302 / 100 = 3 or 500 / 100 = 5 counts as failure.
                if (conn.getResponseCode() / 100 == 2) {
                    Log.info(TAG, "Log sended successfully, count = " + logs.size());
                    // Clears every cached row, which is the set just sent, because sendLock stops
                    // another send from adding rows in between.
                    statisticsDBManager.clearLogs();
                } else {
                    Log.info(TAG, "Failed to send log: " + conn.getResponseMessage() + "; "
                            + "cache to database");
                    // Only the new log is cached; the entries that were sent with it stay in the
                    // table, and at 15 rows the first row is dropped to make room.
                    statisticsDBManager.addLog(log);
                }

                long endTime = SystemClock.elapsedRealtime();
                long execTime = (endTime - startTime);
                // Elapsed milliseconds are narrowed to int and sent with the response code.
                if (Push.monitorService != null) {
                    // 发送日志反馈耗时叠点
                    Push.monitorService.pv4(0L, "pushsdklogreport", 0, 1, conn.getResponseCode(), 0, 0,
                            (int) execTime, null, null, 1);
                }
            } catch (Throwable e) {
                // Reached on any Throwable, such as a failed connection, a non-HTTP connection, a
                // JSON error or a non-2xx path that throws.
                Log.error(TAG, e.toString());

                // Cache the log to database
                Log.info(TAG, "Failed to send log, cache to database");
                statisticsDBManager.addLog(log);
            } finally {
                if (conn != null) {
                    // The connection is disconnected before its output stream is closed; a close
                    // failure is only logged.
                    conn.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.error(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * 上传日志
     */
    public synchronized void reportLog(final String log) {
        // Null or empty logs are dropped. The lock covers only starting the thread; sends run
        // one at a time under sendLock.
        if (!TextUtils.isEmpty(log)) {
            // Each call starts its own thread, so many calls queue up on sendLock and their sends
            // run one after another in no fixed order.
            new Thread("Push-StatisticsReportThread") {  // 起独立线程执行上报任务

                @Override
                public void run() {
                    synchronized (sendLock) {
                        sendLogs(log);
                    }
                }
            }.start();
        }
    }
}
