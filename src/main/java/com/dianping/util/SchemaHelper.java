/*
 * Keeps two in-memory, newest-first histories of app URL schemas. recordSchema, logShow and
 * logStart each add a timestamped entry to eventLog through putEvent, and recordSchema also pushes
 * the raw schema onto recentSchemas and logs its host and query parameter names. Both lists are
 * public static and shared by every caller. Timestamps come from DateUtils.getServerTimeMillis,
 * formatted with dateFormat.
 */
package com.dianping.util;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

public class SchemaHelper {
    private static final SimpleDateFormat dateFormat;
    public static final LinkedList<String> eventLog;
    public static final LinkedList<String> recentSchemas;
    private static final String TAG = SchemaHelper.class.getSimpleName();

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        recentSchemas = new LinkedList<>();
        eventLog = new LinkedList<>();
    }

    /**
     * Logging counts as enabled whenever Log.level is below Integer.MAX_VALUE.
     */
    private static boolean isLogEnabled() {
        if (Log.level < 2147483647) {
            return true;
        }
        return false;
    }


    /**
     * Kept for callers but does nothing.
     */
    @Deprecated
    public static void ignoreSchema(String schema) {
    }

    public static void logShow(String schema) {
        if (!TextUtils.isEmpty(schema)) {
            SchemaHelper.putEvent("show: " + schema);
        }
    }

    public static void logStart(String schema) {
        if (!TextUtils.isEmpty(schema)) {
            SchemaHelper.putEvent("start: " + schema);
        }
    }

    public static void recordSchema(String schema) {
        if (!TextUtils.isEmpty(schema)) {
            SchemaHelper.putEvent("create: " + schema);
            Log.debug(SchemaHelper.TAG, "urlSchema: " + schema);
            SchemaHelper.logSchemeParams(schema);
            // The check runs before the insert, so the list tops out at 11 entries: with 11
            // present, the oldest is dropped and the new schema goes to the front.
            if (recentSchemas.size() > 10) {
                recentSchemas.removeLast();
            }

            recentSchemas.addFirst(schema);
        }
    }

    private static void putEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            // Same trim-then-add pattern as recentSchemas, so at most 21 events are kept, newest
            // first.
            if (eventLog.size() > 20) {
                eventLog.removeLast();
            }

            eventLog.addFirst(event + " " + SchemaHelper.dateFormat.format(new Date(DateUtils.getServerTimeMillis())));
            if (SchemaHelper.isLogEnabled()) {
                Log.debug(SchemaHelper.TAG, "putUrlSchemeInternal: " + event + " " + SchemaHelper.dateFormat.format(new Date(DateUtils.getServerTimeMillis())));
            }
        }
    }

    private static void logSchemeParams(String schema) {

        if (SchemaHelper.isLogEnabled()) {
            if (!TextUtils.isEmpty(schema)) {
                Uri uri = Uri.parse(schema);
                // Only schemas whose scheme is "dianping" are logged, and only parameter names are
                // written, not their values.
                if ("dianping".equals(uri.getScheme())) {
                    String host = uri.getHost();
                    Set<String> paramNames = uri.getQueryParameterNames();
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> iterator = paramNames.iterator();
                    while (iterator.hasNext()) {
                        builder.append(" param: " + iterator.next());
                    }

                    Log.debug(SchemaHelper.TAG, "showUrlSchemeParams: scheme: " + host + builder.toString());
                }
            }
        }
    }

}
