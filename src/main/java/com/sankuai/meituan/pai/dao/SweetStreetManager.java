/*
 * Stores and reads capture records in the SWEET_STREET SQLite table, each row tied to a task id
 * and holding image path, thumbnail, coordinates, POI name, edit flag, image order and JSON
 * fields. One lazily created instance keeps a single database handle from MTOpenHelper and reopens
 * it whenever it is found closed; every query and write goes through getmSQLiteDatabase. Reads
 * copy cursor columns into SweetStreet beans by column name. Inserts and updates run in a
 * transaction that commits only when the statement succeeds. Errors are printed and swallowed, so
 * callers get empty lists, null or no change instead of an exception.
 */
package com.sankuai.meituan.pai.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach it through getInstance, but the public constructor also allows separate instances,
 * each with its own helper and handle.
 */
public class SweetStreetManager {

    /**
     * Shared instance, set once by getInstance and returned unchanged on later calls.
     */
    public static SweetStreetManager sInstance;
    /**
     * Application context, kept to create MTOpenHelper on first database access.
     */
    private Context mContext;
    /**
     * Table name concatenated into every SQL statement below; the row values themselves are bound
     * through ? placeholders.
     */
    private String tableName = "SWEET_STREET";


    public SweetStreetManager(final Context context) {
        // Taking the application context means the long-lived instance holds no reference to the
        // caller's own, possibly shorter-lived, context.
        mContext = context.getApplicationContext();
    }

    /**
     * Removes a file by path; a null or empty path, or a path with no file behind it, does
     * nothing. deletelistStreet uses it to remove an image and its thumbnail after their rows are
     * gone.
     */
    public static void deletefile(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(filename);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test keeps two threads that both saw null from each creating one. Only the first
     * call's context is used; later calls return the existing instance whatever context they pass.
     */
    public static SweetStreetManager getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (SweetStreetManager.class) {
                if (sInstance == null) {
                    sInstance = new SweetStreetManager(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * 根据 _id删除信息
     *
     * @param _id
     */
    public void deleteStreet(long _id) {
        // Deletes the single row with this primary key; an unknown id deletes nothing, and an SQL
        // error is only printed.
        try {
            String sql = "delete from " + tableName + " where _id = ?";
            getmSQLiteDatabase().execSQL(sql, new Object[]{_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据 taskid删除信息
     *
     * @param taskid taskid
     */
    public void deleteStreetTaskId(long taskid) {
        try {
            // Removes every row of the task in one statement, leaving the image files those rows
            // point to; deletelistStreet removes the files.
            String sql = "delete from " + tableName + " where TASKID = ?";
            getmSQLiteDatabase().execSQL(sql, new Object[]{taskid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除任务
     */
    public void deletelistStreet(long taskid) {
        // Rows are read before anything is deleted because their PATH and THUMBNAIL values are
        // needed for file removal and are gone once the rows are deleted. queryLove returns an
        // empty list when its query fails, so that case also returns here without deleting.
        List<SweetStreet> sweetStreetList = queryLove(taskid);
        if (null == sweetStreetList || sweetStreetList.size() == 0)
            return;

        // Rows go first, then files, so a file that cannot be removed has already lost its row.
        deleteStreetTaskId(taskid);
        for (int i = 0; i < sweetStreetList.size(); i++) {
            SweetStreet sweetStreet = sweetStreetList.get(i);
            if (sweetStreet != null) {
                // Both the full image and its thumbnail are removed; a null path is skipped inside
                // deletefile.
                deletefile(sweetStreet.getPath());
                deletefile(sweetStreet.getThumbnail());
            }
        }

    }


    /**
     * Created on first use by getMTOpenHelper and kept for the life of the instance.
     */
    private MTOpenHelper mMTOpenHelper;

    /**
     * Lazy creation without locking; the helper is built from the stored application context.
     */
    public MTOpenHelper getMTOpenHelper() {
        if (mMTOpenHelper == null) {
            mMTOpenHelper = new MTOpenHelper(mContext);
        }
        return mMTOpenHelper;
    }


    /**
     * Cached handle shared by every method, so a transaction begun through one call to
     * getmSQLiteDatabase and ended through a later call uses the same connection while it stays
     * open.
     */
    private SQLiteDatabase mSQLiteDatabase;

    public SQLiteDatabase getmSQLiteDatabase() {
        // A handle that was closed elsewhere is dropped and a new one is requested, so callers
        // never receive a closed database.
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase = null;
            mSQLiteDatabase = getMTOpenHelper().getReadableDatabase();
        }
        return mSQLiteDatabase;
    }


    /***
     * 插入单个 收藏
     *
     * @param sweetStreet io
     */
    public void insertStreet(SweetStreet sweetStreet) {
        // The transaction wraps one insert: setTransactionSuccessful is reached only if execSQL
        // does not throw, and endTransaction in finally then commits; otherwise it rolls back.
        getmSQLiteDatabase().beginTransaction();
        try {
            // Fifteen columns and fifteen placeholders, and the Object array below must list its
            // values in the same order. _id is not in the column list. IS_EDIT is written as the
            // bean holds it; SweetStreetOperate.insertStreet sets it before calling here.
            String sql = "insert into "
                    + tableName
                    + " (TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON,THUMBNAIL,OTHER_INFO,STATUS) "
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // 拼装
            getmSQLiteDatabase().execSQL(
                    sql,
                    new Object[]{
                            sweetStreet.getTaskid(), sweetStreet.getStreetName(),
                            sweetStreet.getPath(), sweetStreet.getTime(),
                            sweetStreet.getNotFrontImage(), sweetStreet.getLng(),
                            sweetStreet.getLat(), sweetStreet.getPoiName(),
                            sweetStreet.getIsEdit(), sweetStreet.getOrder(),
                            sweetStreet.getBizStatusJson(), sweetStreet.getPriceListJson()
                            ,sweetStreet.getThumbnail(), sweetStreet.getOtherInfo(), sweetStreet.getStatus()
                    });

            getmSQLiteDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getmSQLiteDatabase().endTransaction();
        }
    }

    /***
     * 验证是否还有没有完成的
     *
     * @param listId list
     * @return list
     */
    public List<SweetStreet> queryCheckIsCommit(ArrayList<Long> listId) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (null == listId || listId.size() == 0)
            return null;

        // Matches for all task ids collect in this one list, in the order the ids are given.
        List<SweetStreet> favoriteList = new ArrayList<SweetStreet>();
        Cursor cursor = null;
        try {
            // One query per task id; for ids [5, 9], rows with TASKID 5 and IS_EDIT 0 come first,
            // then those for 9.
            for (int i = 0; i < listId.size(); i++) {
                // Only unfinished rows, IS_EDIT = 0, are selected; _id, OTHER_INFO and STATUS are
                // not read, so those bean fields are not set from the row.
                String sql = "select TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON,THUMBNAIL from "
                        + tableName
                        + " where TASKID = ? and IS_EDIT = 0";

                // 关闭上一次查询的游标
                if (cursor != null) {
                    // Each pass replaces the cursor, so the previous one is closed here; the
                    // finally block closes only the last one.
                    cursor.close();
                }

                // 查询
                cursor = getmSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(listId.get(i))});

                while (cursor.moveToNext()) {
                    SweetStreet sweetStreeTemp = new SweetStreet();
                    sweetStreeTemp.setTaskid(cursor.getInt(cursor
                            .getColumnIndex("TASKID")));
                    sweetStreeTemp.setStreetName(cursor.getString(cursor
                            .getColumnIndex("STREET_NAME")));
                    sweetStreeTemp.setPath(cursor.getString(cursor
                            .getColumnIndex("PATH")));
                    sweetStreeTemp.setTime(cursor.getLong(cursor
                            .getColumnIndex("TIME")));

                    sweetStreeTemp.setNotFrontImage(cursor.getInt(cursor
                            .getColumnIndex("NOT_FRONT_IMAGE")));

                    sweetStreeTemp.setLng(cursor.getDouble(cursor
                            .getColumnIndex("LNG")));
                    sweetStreeTemp.setLat(cursor.getDouble(cursor
                            .getColumnIndex("LAT")));
                    sweetStreeTemp.setPoiName(cursor.getString(cursor
                            .getColumnIndex("POI_NAME")));


                    sweetStreeTemp.setIsEdit(cursor.getInt(cursor
                            .getColumnIndex("IS_EDIT")));

                    sweetStreeTemp.setOrder(cursor.getInt(cursor
                            .getColumnIndex("IMAGE_ORDER")));


                    sweetStreeTemp.setBizStatusJson(cursor.getString(cursor
                            .getColumnIndex("BIZ_STATUS_JSON")));
                    sweetStreeTemp.setPriceListJson(cursor.getString(cursor
                            .getColumnIndex("PRICE_LIST_JSON")));
                    sweetStreeTemp.setThumbnail(cursor.getString(cursor
                            .getColumnIndex("THUMBNAIL")));

                    favoriteList.add(sweetStreeTemp);
                }

            }
        } catch (Exception e) {
            // An exception midway returns the rows collected before it.
            e.printStackTrace();
        } finally {
            // 关闭操作
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoriteList;
    }




    /***
     * 验证是否还有没有完成的
     *
     * @param TaskId
     * @return
     */
    public boolean queryCheckIsCommit(Long TaskId) {
        // Full beans are built only to test whether any exist; the result depends on the count
        // alone.
        List<SweetStreet> favoriteList = new ArrayList<SweetStreet>();
        Cursor cursor = null;
        try {

            String sql = "select TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON,THUMBNAIL from "
                    + tableName
                    + " where TASKID = ? and IS_EDIT = 0";

            // 查询
            cursor = getmSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(TaskId)});

            while (cursor.moveToNext()) {
                SweetStreet sweetStreeTemp = new SweetStreet();
                sweetStreeTemp.setTaskid(cursor.getInt(cursor
                        .getColumnIndex("TASKID")));
                sweetStreeTemp.setStreetName(cursor.getString(cursor
                        .getColumnIndex("STREET_NAME")));
                sweetStreeTemp.setPath(cursor.getString(cursor
                        .getColumnIndex("PATH")));
                sweetStreeTemp.setTime(cursor.getLong(cursor
                        .getColumnIndex("TIME")));

                sweetStreeTemp.setNotFrontImage(cursor.getInt(cursor
                        .getColumnIndex("NOT_FRONT_IMAGE")));

                sweetStreeTemp.setLng(cursor.getDouble(cursor
                        .getColumnIndex("LNG")));
                sweetStreeTemp.setLat(cursor.getDouble(cursor
                        .getColumnIndex("LAT")));
                sweetStreeTemp.setPoiName(cursor.getString(cursor
                        .getColumnIndex("POI_NAME")));

                sweetStreeTemp.setIsEdit(cursor.getInt(cursor
                        .getColumnIndex("IS_EDIT")));

                sweetStreeTemp.setOrder(cursor.getInt(cursor
                        .getColumnIndex("IMAGE_ORDER")));

                sweetStreeTemp.setBizStatusJson(cursor.getString(cursor
                        .getColumnIndex("BIZ_STATUS_JSON")));
                sweetStreeTemp.setPriceListJson(cursor.getString(cursor
                        .getColumnIndex("PRICE_LIST_JSON")));
                sweetStreeTemp.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("THUMBNAIL")));
                favoriteList.add(sweetStreeTemp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭操作
            if (cursor != null) {
                cursor.close();
            }
        }

        // True means no unfinished (IS_EDIT = 0) rows remain for the task. A query that throws
        // also leaves the list empty and so also returns true.
        if (null == favoriteList || favoriteList.size() == 0)
            return true;
        else
            return false;
    }







    /**
     * 获取最后个照片
     *
     * @return
     */
    public SweetStreet queryLastCapture(long taskid) {
        // Stays null when the task has no rows or the query fails.
        SweetStreet sweetStreeTemp = null;
        // Newest row by TIME, with LIMIT 1 keeping only that row; if two rows share the newest
        // TIME, either may be returned. OTHER_INFO and STATUS are not selected.
        String sql = "select _id,TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON ,THUMBNAIL from "
                + tableName + " where TASKID = ? ORDER BY TIME DESC LIMIT 1";

        Cursor cursor = null;
        try {
            cursor = getmSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(taskid)});
            // The null check and moveToFirst together handle an empty result, leaving
            // sweetStreeTemp null.
            if (cursor != null && cursor.moveToFirst()) {
                sweetStreeTemp = new SweetStreet();
                // _id is read here, so the returned bean can be passed to updateSweet or
                // deleteStreet, which both select their row by it.
                sweetStreeTemp.set_id(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                sweetStreeTemp.setTaskid(cursor.getInt(cursor
                        .getColumnIndex("TASKID")));
                sweetStreeTemp.setStreetName(cursor.getString(cursor
                        .getColumnIndex("STREET_NAME")));
                sweetStreeTemp.setPath(cursor.getString(cursor
                        .getColumnIndex("PATH")));
                sweetStreeTemp.setTime(cursor.getLong(cursor
                        .getColumnIndex("TIME")));

                sweetStreeTemp.setNotFrontImage(cursor.getInt(cursor
                        .getColumnIndex("NOT_FRONT_IMAGE")));

                sweetStreeTemp.setLng(cursor.getDouble(cursor
                        .getColumnIndex("LNG")));
                sweetStreeTemp.setLat(cursor.getDouble(cursor
                        .getColumnIndex("LAT")));
                sweetStreeTemp.setPoiName(cursor.getString(cursor
                        .getColumnIndex("POI_NAME")));

                sweetStreeTemp.setIsEdit(cursor.getInt(cursor
                        .getColumnIndex("IS_EDIT")));
                sweetStreeTemp.setOrder(cursor.getInt(cursor
                        .getColumnIndex("IMAGE_ORDER")));

                sweetStreeTemp.setBizStatusJson(cursor.getString(cursor
                        .getColumnIndex("BIZ_STATUS_JSON")));
                sweetStreeTemp.setPriceListJson(cursor.getString(cursor
                        .getColumnIndex("PRICE_LIST_JSON")));
                sweetStreeTemp.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("THUMBNAIL")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭操作
            if (cursor != null) {
                cursor.close();
            }
        }

        return sweetStreeTemp;
    }

    /***
     * 查询所有的 收藏
     *
     * @return 收藏列表
     * @taskid 工单id
     */
    public List<SweetStreet> queryLove(long taskid) {

        // Returned empty, never null, when the task has no rows or the query fails.
        List<SweetStreet> favoriteList = new ArrayList<SweetStreet>();

        // All rows of the task, sorted by IMAGE_ORDER ascending. Unlike the other queries it also
        // selects OTHER_INFO and STATUS, so its beans carry every stored column.
        String sql = "select _id,TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON ,THUMBNAIL,OTHER_INFO,STATUS from "
                + tableName + " where TASKID = ? ORDER BY IMAGE_ORDER ASC";

        Cursor cursor = null;
        try {

            // 查询
            cursor = getmSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(taskid)});

            while (cursor.moveToNext()) {
                SweetStreet sweetStreeTemp = new SweetStreet();
                sweetStreeTemp.set_id(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                sweetStreeTemp.setTaskid(cursor.getInt(cursor
                        .getColumnIndex("TASKID")));
                sweetStreeTemp.setStreetName(cursor.getString(cursor
                        .getColumnIndex("STREET_NAME")));
                sweetStreeTemp.setPath(cursor.getString(cursor
                        .getColumnIndex("PATH")));
                sweetStreeTemp.setTime(cursor.getLong(cursor
                        .getColumnIndex("TIME")));

                sweetStreeTemp.setNotFrontImage(cursor.getInt(cursor
                        .getColumnIndex("NOT_FRONT_IMAGE")));

                sweetStreeTemp.setLng(cursor.getDouble(cursor
                        .getColumnIndex("LNG")));
                sweetStreeTemp.setLat(cursor.getDouble(cursor
                        .getColumnIndex("LAT")));
                sweetStreeTemp.setPoiName(cursor.getString(cursor
                        .getColumnIndex("POI_NAME")));

                sweetStreeTemp.setIsEdit(cursor.getInt(cursor
                        .getColumnIndex("IS_EDIT")));

                sweetStreeTemp.setOrder(cursor.getInt(cursor
                        .getColumnIndex("IMAGE_ORDER")));

                sweetStreeTemp.setBizStatusJson(cursor.getString(cursor
                        .getColumnIndex("BIZ_STATUS_JSON")));
                sweetStreeTemp.setPriceListJson(cursor.getString(cursor
                        .getColumnIndex("PRICE_LIST_JSON")));
                sweetStreeTemp.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("THUMBNAIL")));
                sweetStreeTemp.setOtherInfo(cursor.getString(cursor.getColumnIndex("OTHER_INFO")));
                sweetStreeTemp.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
                favoriteList.add(sweetStreeTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭操作
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoriteList;
    }

    /***
     * 查询所有的 收藏
     *
     * @return 收藏列表
     * @taskid 工单id
     */
    public List<SweetStreet> queryLoveType(long taskid, int type) {

        List<SweetStreet> favoriteList = new ArrayList<SweetStreet>();

        // Filters by task and by the IS_EDIT value passed as type; SweetStreetOperate passes 1 or
        // 0. OTHER_INFO and STATUS are not selected.
        String sql = "select _id,TASKID,STREET_NAME,PATH,TIME,NOT_FRONT_IMAGE,LNG,LAT,POI_NAME,IS_EDIT,IMAGE_ORDER,BIZ_STATUS_JSON,PRICE_LIST_JSON,THUMBNAIL from "
                + tableName + " where TASKID = ? and IS_EDIT = ? ORDER BY IMAGE_ORDER ASC";

        Cursor cursor = null;
        try {

            // 查询
            cursor = getmSQLiteDatabase().rawQuery(sql, new String[]{
                    String.valueOf(taskid), String.valueOf(type)});

            while (cursor.moveToNext()) {
                SweetStreet sweetStreeTemp = new SweetStreet();
                sweetStreeTemp.set_id(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                sweetStreeTemp.setTaskid(cursor.getInt(cursor
                        .getColumnIndex("TASKID")));
                sweetStreeTemp.setStreetName(cursor.getString(cursor
                        .getColumnIndex("STREET_NAME")));
                sweetStreeTemp.setPath(cursor.getString(cursor
                        .getColumnIndex("PATH")));
                sweetStreeTemp.setTime(cursor.getLong(cursor
                        .getColumnIndex("TIME")));

                sweetStreeTemp.setNotFrontImage(cursor.getInt(cursor
                        .getColumnIndex("NOT_FRONT_IMAGE")));

                sweetStreeTemp.setLng(cursor.getDouble(cursor
                        .getColumnIndex("LNG")));
                sweetStreeTemp.setLat(cursor.getDouble(cursor
                        .getColumnIndex("LAT")));
                sweetStreeTemp.setPoiName(cursor.getString(cursor
                        .getColumnIndex("POI_NAME")));

                sweetStreeTemp.setIsEdit(cursor.getInt(cursor
                        .getColumnIndex("IS_EDIT")));

                sweetStreeTemp.setOrder(cursor.getInt(cursor
                        .getColumnIndex("IMAGE_ORDER")));

                sweetStreeTemp.setBizStatusJson(cursor.getString(cursor
                        .getColumnIndex("BIZ_STATUS_JSON")));

                sweetStreeTemp.setPriceListJson(cursor.getString(cursor
                        .getColumnIndex("PRICE_LIST_JSON")));
                sweetStreeTemp.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("THUMBNAIL")));

                favoriteList.add(sweetStreeTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭操作
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoriteList;
    }

    /**
     * 更新捕捉信息
     *
     * @param sweetStreet
     */
    public void updateSweet(SweetStreet sweetStreet) {
        // Same commit-or-rollback pattern as insertStreet.
        getmSQLiteDatabase().beginTransaction();
        try {
            // Every column except _id is overwritten with the bean's current values, and _id in
            // the WHERE clause picks the row. A bean whose _id matches no row changes nothing;
            // beans from queryCheckIsCommit carry no _id read from the table.
            String sql = "update "
                    + tableName
                    + " set TASKID = ?,STREET_NAME = ?,PATH = ?,TIME = ?,NOT_FRONT_IMAGE = ?,LNG = ?,LAT = ?,POI_NAME = ?,IS_EDIT = ?,IMAGE_ORDER = ?,BIZ_STATUS_JSON = ?,PRICE_LIST_JSON = ?,THUMBNAIL =?,OTHER_INFO = ?,STATUS = ? "
                    + "where _id = ?";

            // Sixteen values: fifteen for the SET list, then get_id for WHERE.
            getmSQLiteDatabase().execSQL(
                    sql,
                    new Object[]{sweetStreet.getTaskid(),
                            sweetStreet.getStreetName(), sweetStreet.getPath(),
                            sweetStreet.getTime(),
                            sweetStreet.getNotFrontImage(),
                            sweetStreet.getLng(), sweetStreet.getLat(),
                            sweetStreet.getPoiName(), sweetStreet.getIsEdit(),
                            sweetStreet.getOrder(),
                            sweetStreet.getBizStatusJson(),
                            sweetStreet.getPriceListJson(),sweetStreet.getThumbnail(),sweetStreet.getOtherInfo(),
                            sweetStreet.getStatus(),sweetStreet.get_id()});// 赋值顺序一定要注意

            getmSQLiteDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getmSQLiteDatabase().endTransaction();
        }
    }
    /**
     * 更新捕捉信息
     *
     * @param sweetStreet
     */
    public void updateSweetWithTime(SweetStreet sweetStreet) {
        getmSQLiteDatabase().beginTransaction();
        try {
            // Rows are matched by TIME rather than _id, so every row of any task with that TIME
            // gets the new thumbnail, and none does if no TIME matches. Only THUMBNAIL is written.
            String sql = "update "
                    + tableName
                    + " set THUMBNAIL =? "
                    + "where TIME = ?";

            getmSQLiteDatabase().execSQL(
                    sql,
                    new Object[]{sweetStreet.getThumbnail(),sweetStreet.getTime()});// 赋值顺序一定要注意

            getmSQLiteDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getmSQLiteDatabase().endTransaction();
        }
    }


}
