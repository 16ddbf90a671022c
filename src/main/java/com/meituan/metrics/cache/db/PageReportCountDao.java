/*
 * Reads and writes the per-page report counts that MetricsCacheManager keeps for each day, stored
 * as one JSON map per day in the page count table. Only the row for today's date is loaded, and
 * deleteStaleCounts removes the rows of every other day.
 */
package com.meituan.metrics.cache.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.metrics.util.TimeUtil;

import java.util.HashMap;

public class PageReportCountDao {
    private static CacheDBHelper cacheDBHelper = CacheDBHelper.getInstance();

    public static HashMap<String, Integer> loadReportCounts() {
        Cursor cur = null;
        // Stays an empty map when there is no row for today or the read fails.
        HashMap<String, Integer> reportCountMap = new HashMap<>();
        //只加载当天的值
        long curTime = TimeUtil.getCurrentDate();
        try {
            cur = cacheDBHelper.query(CacheDBHelper.PAGE_REPORT_COUNT_TABLE, new String[]{CacheDBHelper.REPORT_RECORD_COLUMN, CacheDBHelper.TIME_COLUMN}
                    , CacheDBHelper.TIME_COLUMN + "=" + curTime, null, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    String mapStr = cur.getString(0);
                    // An empty record stops the loop and keeps whatever map was parsed before it.
                    if (TextUtils.isEmpty(mapStr)) {
                        break;
                    }
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    // If more than one row matches today, the last one parsed wins.
                    reportCountMap = gson.fromJson(mapStr, new TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                } while (cur.moveToNext());
            }

        } catch (Throwable t) {
            //if error happened just ignore
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return reportCountMap;
    }

    public static boolean saveReportCounts(HashMap<String, Integer> map) {
        // Empty maps are never written, so today's stored row can't be replaced by an empty map.
        if (map == null || map.size() == 0) {
            return false;
        }

        return cacheDBHelper.saveReportCounts(map);
    }

    public static void deleteStaleCounts() {
        long curTime = TimeUtil.getCurrentDate();
        // Deletes every row whose day differs from today's value.
        cacheDBHelper.delete(CacheDBHelper.PAGE_REPORT_COUNT_TABLE, CacheDBHelper.TIME_COLUMN + "!=" + curTime, null);
    }
}
