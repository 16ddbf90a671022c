/*
 * Maps CrashEntity objects to and from rows of the crash table through CacheDBHelper. insertCrash
 * writes each field as a column, queryCrashes reads the newest rows back into entities, and
 * deleteByGuids removes rows by guid. Read errors are swallowed, so callers get an empty or
 * partial list instead of an exception.
 */
package com.meituan.metrics.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meituan.metrics.crash.CrashEntity;

import java.util.ArrayList;
import java.util.List;

public class CrashDao {

    /**
     * Captured when the class loads, but CacheDBHelper.open must still run before any method here
     * is called.
     */
    private static CacheDBHelper cacheDBHelper = CacheDBHelper.getInstance();

    public static List<CrashEntity> queryCrashes(int maxSize) {
        List<CrashEntity> crashList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Newest first by id, and at most maxSize rows.
            cursor = cacheDBHelper.query(CacheDBHelper.CRASH_TABLE, new String[]{
                            CacheDBHelper.LOG_COLUMN, CacheDBHelper.GUID_COLUMN, CacheDBHelper.ACTIVITY_COLUMN,
                            CacheDBHelper.VERSION_COLUMN, CacheDBHelper.OPTION_COLUMN, CacheDBHelper.TS_COLUMN,
                            CacheDBHelper.CH_COLUMN, CacheDBHelper.CITY_COLUMN, CacheDBHelper.OS_COLUMN,
                            CacheDBHelper.NET_COLUMN, CacheDBHelper.UUID_COLUMN},
                    null, null, null, null, CacheDBHelper.ID_COLUMN + " DESC", String.valueOf(maxSize));

            if (cursor != null && cursor.moveToFirst()) {
                // i walks the projection above in order, so a change to the column list needs the
                // same change to the reads below. i is reset after each row.
                int i = 0;

                do {
                    CrashEntity item = new CrashEntity();
                    item.setLog(cursor.getString(i++));
                    item.setGuid(cursor.getString(i++));
                    item.setActivity(cursor.getString(i++));
                    item.setVersion(cursor.getString(i++));
                    String option = cursor.getString(i++);
                    // An empty option is skipped, which leaves the entity's own value instead of
                    // setting an empty string.
                    if (!TextUtils.isEmpty(option)) {
                        item.setOption(option);
                    }
                    item.setTs(cursor.getLong(i++));
                    item.setCh(cursor.getString(i++));
                    item.setCity(cursor.getLong(i++));
                    item.setOs(cursor.getString(i++));
                    item.setNet(cursor.getString(i++));
                    item.setUuid(cursor.getString(i));
                    i = 0;

                    crashList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return crashList;
    }

    /**
     * Returns true for any non-null entity, since the insert's result isn't checked.
     * CacheDBHelper.insert trims the oldest crashes first to keep the cap.
     */
    public static boolean insertCrash(CrashEntity crushEntity) {
        if (crushEntity == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.LOG_COLUMN, crushEntity.getLog());
        values.put(CacheDBHelper.GUID_COLUMN, crushEntity.getGuid());
        values.put(CacheDBHelper.ACTIVITY_COLUMN, crushEntity.getActivity());
        values.put(CacheDBHelper.VERSION_COLUMN, crushEntity.getVersion());
        values.put(CacheDBHelper.OPTION_COLUMN, crushEntity.getOption());
        values.put(CacheDBHelper.TS_COLUMN, crushEntity.getTs());
        values.put(CacheDBHelper.CH_COLUMN, crushEntity.getCh());
        values.put(CacheDBHelper.CITY_COLUMN, crushEntity.getCity());
        values.put(CacheDBHelper.OS_COLUMN, crushEntity.getOs());
        values.put(CacheDBHelper.NET_COLUMN, crushEntity.getNet());
        values.put(CacheDBHelper.UUID_COLUMN, crushEntity.getUuid());
        cacheDBHelper.insert(CacheDBHelper.CRASH_TABLE, values);
        return true;
    }

    public static boolean deleteByGuids(String[] guids) {
        if (guids != null) {
            // Runs one delete statement per guid; an unknown guid deletes nothing, and the method
            // returns true either way.
            for (String guid : guids) {
                cacheDBHelper.delete(CacheDBHelper.CRASH_TABLE, CacheDBHelper.GUID_COLUMN + "=?", new String[]{guid});
            }
        }
        return true;
    }

}
