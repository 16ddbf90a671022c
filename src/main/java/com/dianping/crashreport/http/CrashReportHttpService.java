/*
 * Builds crash reports as JSON and uploads them as gzip-compressed HTTP POST bodies on a
 * background thread. buildReport writes app and device fields into the caller's extra-info object,
 * or into a new one, and putCrashContent adds the stack trace to that object. sendReportAsync
 * takes the finished report as a string, picks an endpoint, and calls uploadCrashLog off the
 * caller's thread. uploadCrashLog compresses the body through gzipEncode and counts the send as
 * successful only on an HTTP 200 reply.
 */
package com.dianping.crashreport.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.crashreport.CrashReporter;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 描述：http服务，实现异常日志包装及上传功能
 */

public class CrashReportHttpService {

    /******线上线下接口地址主要接口*********/
    private final static String primaryUrl = "https://report.example/broker-service/crashlog";
    /**
     * Chosen in sendReportAsync only when the report text contains the substring "debug=true".
     */
    private final static String betaUrl = "https://beta-report.example/broker-service/crashlog";

    /**
     * Shared formatter for crashTime; it uses the device's default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Returns true only for response code 200. An empty or null url, or any exception while
     * connecting or sending, returns false.
     */
    public static boolean uploadCrashLog(String url,String content) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        HttpURLConnection conn = null;
        OutputStream output = null;
        boolean status = false;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) HttpURLWrapper.wrap(urlObj.openConnection());
            conn.setUseCaches(false);
            conn.setReadTimeout(15000);
            conn.addRequestProperty("Content-Type", "multipart/form-data");
            conn.addRequestProperty("Accept-Encoding", "gzip");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Getting the output stream already opens the connection, so the body is written
            // before the explicit connect() call.
            output = conn.getOutputStream();
            // A null charset makes gzipEncode fall back to UTF-8; empty content yields a
            // zero-length body.
            byte[] buffer = gzipEncode(content,null);
            output.write(buffer);
            output.flush();

            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any other code counts as failure, including other 2xx codes such as 204.
            status = responseCode == 200;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This cleanup runs on both success and failure: the stream is closed first, then the
            // connection is dropped.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return status;
    }

    public interface ReportInterface {
        void onSuccess();
    }

    /**
     * 构造异常日志
     * @param param 基础上报数据
     * @param content 线程信息
     * @param reason 异常原因
     * @return 异常日志
     */
    public static JSONObject buildReport(BaseCrashReportData param,String content,String reason) {
        JSONObject json;
        // With extra info present, the fields are written into the caller's own object, which is
        // modified and returned, and any keys it already has with these names are overwritten.
        if(param.getExtraInfo() == null) {
            json = new JSONObject();
        } else {
            json = param.getExtraInfo();
        }

        try {
            json.put("appId", param.getAppId());
            json.put("debug",param.isDebug());
            // This records the time buildReport runs, not when the crash was caught.
            json.put("crashTime",dateFormat.format(new Date(System.currentTimeMillis())));
            json.put("platVersion",android.os.Build.VERSION.RELEASE);
            json.put("os-build",android.os.Build.ID);
            json.put("deviceBrand",android.os.Build.BRAND);
            json.put("deviceModel",android.os.Build.MODEL);
            json.put("device-fingerprint",android.os.Build.FINGERPRINT);
            json.put("platform","android");
            json.put("thread",content);
            json.put("reason",reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 往异常日志中设置异常堆栈
     * @param json 异常日志
     * @param crashContent 异常堆栈
     */
    public static void putCrashContent(JSONObject json,String crashContent) {
        try {
            // This must run before the report is turned into the string for sendReportAsync, or
            // the stack is not included.
            json.put("crashContent",crashContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送日志
     *
     * @param logContent 日志内容
     * @param listener 发送成功回调
     */
    public static void sendReportAsync(final String logContent, final ReportInterface listener) {
        // Null or empty logs send nothing, and the listener is never called.
        if (TextUtils.isEmpty(logContent)) {
            return;
        }
        Log.i(CrashReporter.TAG, logContent);
        Thread sendReportThread = new Thread("Send Crash Report") {
            @Override
            public void run() {
                try {
                    // 线上上传接口区分：测试版特殊处理地址
                    boolean status = uploadCrashLog(logContent.contains("debug=true")?betaUrl:primaryUrl,logContent);

                    // The listener runs on the sender thread, not the caller's, and only after a
                    // 200 reply.
                    if (status) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        Log.d(CrashReporter.TAG, "Crash report send success");
                    } else {
                        Log.e(CrashReporter.TAG, "Failed to send crash report");
                    }

                } catch (Exception exception) {
                    Log.e(CrashReporter.TAG, "Failed to send crash report " + exception);
                }
            }
        };
        sendReportThread.start();
    }


    /**
     * gzip压缩
     *
     * @param text 源字符串
     * @param charset 字符编码
     * @return 压缩后的字节
     */
    private static byte[] gzipEncode(String text, String charset) {
        // An empty input gives an empty array, so uploadCrashLog posts an empty body.
        if (TextUtils.isEmpty(text)) {
            return new byte[]{};
        }
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(text.getBytes(charset));
            gzipOutputStream.flush();
            // close() writes the gzip trailer; without it, toByteArray would return an incomplete
            // stream.
            gzipOutputStream.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On the success path both streams are already closed, so these calls only matter
            // after an exception.
            try {
                baos.close();
                if (gzipOutputStream != null) {
                    gzipOutputStream.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        // Reached after an IOException, for example an unsupported charset name, so the upload
        // then sends an empty body.
        return new byte[]{};
    }
}
