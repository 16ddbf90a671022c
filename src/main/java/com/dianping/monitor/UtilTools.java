/*
 * Static helpers for the monitor: reading and caching the app version name and turning it into an
 * integer code, reading device fields from Build, storing strings and crash-log counters in
 * private SharedPreferences, and gzip compressing or decompressing byte arrays in memory. gzip
 * borrows its read buffer from a shared ByteArrayPool capped at 4096 bytes and hands it back
 * afterward, so repeated calls can reuse one array.
 */
package com.dianping.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.monitor.impl.ByteArrayPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UtilTools {

    private static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final int GZIP_BUFFER_SIZE = 4096;
    private static final ByteArrayPool bufferPool = new ByteArrayPool(GZIP_BUFFER_SIZE);

    /**
     * SharedPreferences name for the crash log monitor values
     */
    private static final String PREF_CRASH_LOG_MONITOR = "crash_log_monitor";

    /**
     * Filled by getAppVersion; an empty value means the lookup is tried again on the next call.
     */
    public static String cachedVersionName;

    /**
     * Synchronized so concurrent first calls share one cache. A failed lookup leaves the cache
     * empty and returns "", and since the empty check treats "" as unset, the next call queries
     * the package manager again instead of keeping the failure.
     */
    public static synchronized String getAppVersion(Context context) {
        // cache version name
        if (TextUtils.isEmpty(cachedVersionName)) {
            try {
                cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cachedVersionName == null) {
            cachedVersionName = "";
        }
        return cachedVersionName;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            String versionName = getAppVersion(context);
            // Takes the first run of digits and dots and drops the dots: "9.12.3-beta" matches
            // "9.12.3" and yields 9123; a name with no digits yields 0.
            Pattern p = Pattern.compile("(\\d+\\.?)+");
            Matcher m = p.matcher(versionName);
            if (m.find()) {
                // A digit run longer than an int allows makes parseInt throw, which the catch
                // turns into 0.
                versionCode = Integer.parseInt(m.group().replace(".", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same digit-and-dot rule as getAppVersionCode, applied to a given string, so "10.2" gives
     * 102.
     */
    public static int parseVersionCode(String version) {
        int code = 0;
        try {
            Pattern p = Pattern.compile("(\\d+\\.?)+");
            Matcher m = p.matcher(version);
            if (m.find()) {
                code = Integer.parseInt(m.group().replace(".", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return code;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getStringPref(Context context, String mpName, String key) {
        // A missing key reads as null.
        SharedPreferences pref = context.getSharedPreferences(mpName, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static void putStringPref(Context context, String mpName, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(mpName, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // no write error reaches the caller.
        pref.edit().putString(key, value).apply();
    }

    /**
     * gzip compress on the {@code data}.
     */
    public static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);

        int len;
        // Reuses a pooled array of at least 4096 bytes when one is free, else allocates one.
        byte[] buf = bufferPool.getBuffer(GZIP_BUFFER_SIZE);

        while ((len = byteArrayInputStream.read(buf)) != -1) {
            gzipOutputStream.write(buf, 0, len);
        }

        // Closing the gzip stream finishes the deflate data and writes the gzip trailer; it must
        // come before toByteArray or the result is truncated.
        gzipOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        byteArrayInputStream.close();
        byteArrayOutputStream.close();

        // Hands the buffer back so later calls can reuse it; the pool keeps arrays up to its
        // 4096-byte limit.
        bufferPool.returnBuffer(buf);
        return byteArray;
    }

    /**
     * Check if byte array is empty
     */
    public static boolean isEmpty(byte[] bs) {
        return bs == null || bs.length == 0;
    }

    public static byte[] gunzipOrNull(byte[] data) throws IOException {
        // Null or zero-length input returns null rather than raising, unlike gunzip.
        if (isEmpty(data)) {
            return null;
        } else {
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(16384);

            int read;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            while ((read = gzipInputStream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }

            gzipInputStream.close();
            bytes.close();

            return bytes.toByteArray();
        }
    }

    /**
     * gzip decompress the {@code data}.
     */
    public static byte[] gunzip(byte[] data) throws Exception {
        // Input that is not gzip data makes the GZIPInputStream constructor throw an IOException,
        // which propagates to the caller.
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data));

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[GZIP_BUFFER_SIZE];
        int offset = -1;
        while ((offset = gzipInputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, offset);
        }

        byte[] byteArray = byteArrayOutputStream.toByteArray();

        gzipInputStream.close();
        byteArrayOutputStream.close();

        return byteArray;
    }

    public static void putCrashLogInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_CRASH_LOG_MONITOR, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Reads from the same crash_log_monitor file as the put methods; a missing key reads as 0.
     */
    public static int getCrashLogInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_CRASH_LOG_MONITOR, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static void putCrashLogLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_CRASH_LOG_MONITOR, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static long getCrashLogLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_CRASH_LOG_MONITOR, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0L);
    }
}
