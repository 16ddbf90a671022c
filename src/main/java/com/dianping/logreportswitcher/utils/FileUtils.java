/*
 * Gives static read and write helpers over one private SharedPreferences file, plus in-memory gzip
 * compression and decompression. The preferences are looked up from LogReportSwitcher's context on
 * every call. Before a context is set, each write is dropped and each read returns its default
 * (false, 0, null or the caller's value). Writes use apply, so they are visible in memory at once
 * and reach disk later.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
    /**
     * The chunk size for both gzip directions: 1024*128 = 131,072 bytes per read.
     */
    private static final int BUFFER_SIZE = 1024*128;
    private static final String PREFERENCES_NAME = "logreportswitcher.config";

    /**
     * Null whenever the singleton has no context; callers check for null instead of catching an
     * exception.
     */
    private static SharedPreferences getPreferences() {
        return LogReportSwitcher.getInstance().getContext() == null ? null : LogReportSwitcher.getInstance().getContext().
                getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void removePreference(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // Has the same effect as clearPreference and deletePreference; apply schedules the
            // disk write and reports no failure.
            preferences.edit().remove(key).apply();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

	/**
	 * Reads the decompressed stream in 131,072-byte chunks until read returns -1. For input that
	 * is not gzip, the GZIPInputStream constructor throws, and the exception passes to the caller.
	 */
	public static byte[] gunzip(byte[] gzippedData) throws Exception {
		GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(gzippedData));
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
        int readBytes;
		while (true) {
            readBytes = gzipInputStream.read(data, 0, BUFFER_SIZE);
			if (readBytes == -1) {
                break;
            }
			outBuffer.write(data, 0, readBytes);
		}

		byte[] result = outBuffer.toByteArray();
        gzipInputStream.close();
		outBuffer.close();
		return result;
	}

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    public static void clearPreference(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    public static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = byteArrayInputStream.read(buf, 0, BUFFER_SIZE)) != -1) {
            gzipOutputStream.write(buf, 0, len);
        }
        // Closing the gzip stream first writes the remaining deflated bytes and the trailer;
        // calling toByteArray before this would return truncated output.
        gzipOutputStream.close();
        buf = byteArrayOutputStream.toByteArray();
        byteArrayInputStream.close();
        byteArrayOutputStream.close();
        return buf;
    }

    public static void deletePreference(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public static long getLongOrZero(String key) {
        SharedPreferences preferences = getPreferences();
        // Returns 0 both for a missing key and when no context is available, so the two cases
        // cannot be told apart.
        return preferences != null ? preferences.getLong(key, 0) : 0;
    }

    public static boolean containsPreference(String key) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.contains(key) : false;
    }

    public static String getString(String key) {
        SharedPreferences preferences = getPreferences();
         // Null for a missing key or when there is no context; if a value of another type is
         // stored under this key, getString throws ClassCastException.
         return preferences != null ? preferences.getString(key, null) : null;
    }

}
