/*
 * Queues report strings in the "fe_report" SharedPreferences file and drains them in one go.
 * Reports are stored under keys "0", "1" and so on, with the next free index kept as a string
 * under KEY_REPORT_COUNT. saveReport appends, isReportFull compares that count with
 * MAX_REPORT_COUNT, and popReports reads every stored entry and empties the file. saveReport does
 * not consult the limit itself. gzipCompress separately gzips a string.
 */
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class PerfReportUtil {
    private static final String PREF_NAME = "fe_report";
    private static final String KEY_REPORT_COUNT = "report_count";
    private static final int MAX_REPORT_COUNT = 20;

    private static int getReportCount(SharedPreferences sp) {
        // A missing or unparseable count is treated as 0, so the next save writes key "0".
        String count = sp.getString(KEY_REPORT_COUNT, "0");
        int result;
        try {
            result = Integer.parseInt(count);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static void saveReport(Context context, String report) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int count = getReportCount(sp);
            SharedPreferences.Editor editor = sp.edit();
            // With a stored count of 3, the report goes under key "3" and the count becomes "4";
            // both edits are committed by one apply.
            editor.putString(KEY_REPORT_COUNT, String.valueOf(count + 1));
            editor.putString(String.valueOf(count), report);
            editor.apply();
        }
    }

    public static boolean isReportFull(Context context) {
        boolean result = false;
        if (context != null) {
            result = getReportCount(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)) >= MAX_REPORT_COUNT;
        }
        return result;
    }

    public static byte[] gzipCompress(String data, String charset) {
        // Stays null for empty data or any failure, including an unsupported charset name.
        byte[] result = null;
        if (!TextUtils.isEmpty(data)) {
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF-8";
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = null;
            try {
                gzipStream = new GZIPOutputStream(outputStream);
                gzipStream.write(data.getBytes(charset));
                gzipStream.flush();
                outputStream.close();
                // Closing the gzip stream finishes it and writes the trailer, so the bytes are
                // read only afterwards; closing the byte-array stream first has no effect on its
                // contents.
                gzipStream.close();
                result = outputStream.toByteArray();
            } catch (IOException e) {
                result = null;
            } catch (Throwable e) {
                result = null;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (gzipStream != null) {
                        gzipStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    public static List<String> popReports(Context context) {
        List<String> list = null;
        if (context != null) {
            list = new ArrayList<>();

            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int count = getReportCount(sp);
            // A key missing inside the range comes back as an empty string, so the list always has
            // count entries.
            for (int i = 0; i < count; i++) {
                list.add(sp.getString(String.valueOf(i), ""));
            }
            SharedPreferences.Editor editor = sp.edit();
            // clear drops every key including the count, which is then rewritten as "0".
            editor.clear();
            editor.putString(KEY_REPORT_COUNT, String.valueOf(0));
            editor.apply();
        }
        return list;
    }
}
