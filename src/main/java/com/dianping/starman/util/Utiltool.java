/*
 * Static helpers. Two of them read the first value of a named header, returning null or 0 when it
 * is missing. Another creates a directory path. The last parses a date string into epoch
 * milliseconds.
 */
package com.dianping.starman.util;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utiltool {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getStringHeader(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            List<String> valuelist = headers.get(name);
            return valuelist != null && !valuelist.isEmpty() ? valuelist.get(0) : null;
        }
        return null;
    }

    public static long getLongHeader(Map<String, List<String>> headers, String name) {
        long value = 0;
        if (headers != null) {
            List<String> valuelist = headers.get(name);
            if (valuelist != null && !valuelist.isEmpty()) {
                try {
                    // A missing or non-numeric value leaves 0, e.g. "abc" gives 0 and "1024" gives
                    // 1024.
                    value = Long.valueOf(valuelist.get(0));
                } catch (Exception e) {
                }
            }
        }
        return value;
    }
    public static void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs() also creates missing parents; its result is not checked, so a failure passes
        // silently.
        if (!dir.isDirectory())
            dir.mkdirs();
    }
    public static long parseDateToMillis(String dateString) {
        // Date(String) parses through Date.parse and throws IllegalArgumentException on text it
        // cannot parse.
        return new Date(dateString).getTime();
    }
}
