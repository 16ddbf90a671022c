/*
 * Uploads one report string per call on a new background thread, posting it gzip-compressed to a
 * URL that the system property "crashreport.url" can override. The numeric type constants are
 * shared with CrashReportManager and ReportDataFactory to select files and categories. Success or
 * failure is only logged; the caller learns of success through the ReportInterface callback, which
 * runs on the sender thread.
 */
package com.dianping.crashreport;

import android.text.TextUtils;

import com.dianping.codelog.Utils.LogLog;
import com.dianping.util.StringUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrashReporter {

    public static final String TAG = CrashReporter.class.getSimpleName();
    private static final String REPORT_URL = "https://reports.example/broker-service/crashlog";
    public static final int REPORT_THROWABLE = 1;
    public static final int REPORT_JNI = 2;
    public static final int REPORT_ANR = 3;
    /**
     * Has the same value as REPORT_ANR.
     */
    public static final int BACKUP_THROWABLE = 3;
    public static final int BACKUP_JNI = 4;
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Null or empty reports return at once without starting a thread or calling the listener.
     */
    public static void send(final int type, final String report, final ReportInterface listener) {
        if (!TextUtils.isEmpty(report)) {
            LogLog.logInfo(TAG, report);
            new Thread("send crash report") {
                @Override
                public void run() {
                    try {
                        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),
                                StringUtils.gzipCompress(report, null));
                        // The system property is read on every send, so changing it takes effect
                        // for the next report.
                        Request request = new Request.Builder().url(System.getProperty("crashreport.url", REPORT_URL)).header("Accept-Encoding", "gzip").post(body).build();
                        Response response = client.newCall(request).execute();
                        try {
                        if (response.isSuccessful()) {
                            LogLog.logInfo(TAG, "Crash report send success");
                            // Type 3 never gets the callback even with a listener, so nothing is
                            // deleted for it; the response is closed in the finally below on both
                            // success and failure.
                            if (type != 3 && listener != null) {
                                listener.onSent();
                            }
                        } else {
                            LogLog.logError(TAG, "Failed to send crash report");
                        }
                        } finally {
                            response.close();
                        }
                    } catch (Exception e) {
                        LogLog.logError(TAG, "Failed to send crash report " + e);
                    }
                }
            }.start();
        }
    }

    public interface ReportInterface {

        /**
         * Called only after a successful HTTP response, on the background sender thread.
         */
        void onSent();

    }

}
