/*
 * Stores log entries as rows of a single SQLite table, capped at 5000 rows by a countdown of free
 * slots. The constructor seeds that countdown from the existing row count, and insertLog spends
 * it. Once the countdown reaches zero, each insert first evicts one row. deleteAll empties the
 * table and restores the countdown, and getAllLogs turns every row into JSON through
 * UploadUtils.buildLogJson.
 */
package com.dianping.codelog.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.codelog.NovaCodeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "codelog.db";

	public static final String LOGS_COLUMN_ID = "id";
	public static final String LOGS_COLUMN_CATEGORY = "category";
	public static final String LOGS_COLUMN_TIME = "time";
	public static final String LOGS_COLUMN_LEVEL = "level";
	public static final String LOGS_COLUMN_LOG = "log";

	private static final String TABLE_NAME = "codelog_table";
	/**
	 * Free row slots before eviction begins; 4200 existing rows leave 800, and 6000 leave 0.
	 */
	private AtomicInteger mLeftRowsNum;
	private int mCurrentNumRows;
	public static final String TAG = "DBHelper";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		// Counting rows opens the database, so on a fresh install onCreate runs here. A failed
		// count yields 0 and thus the full 5000 budget.
		mCurrentNumRows = queryNumRows();
		mLeftRowsNum = new AtomicInteger(mCurrentNumRows < 5000 ? 5000
				- mCurrentNumRows : 0);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is not set on insert, so SQLite assigns it.
		db.execSQL("create table codelog_table "
				+ "(id integer primary key, category text,time integer,level text, log text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change discards all stored logs.
		db.execSQL("DROP TABLE IF EXISTS codelog_table");
		onCreate(db);
	}

	public boolean insertLog(String level, long time, String category,
			String message) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LOGS_COLUMN_CATEGORY, category);
		contentValues.put(LOGS_COLUMN_TIME, time);
		contentValues.put(LOGS_COLUMN_LEVEL, level);
		contentValues.put(LOGS_COLUMN_LOG, message);
		boolean result = false;
		// At zero the row count stays flat: one row goes, one comes, and the budget is not
		// touched. If nothing could be deleted, the new log is dropped and false is returned.
		if (mLeftRowsNum.get() == 0) {
			result = findAndDeleteFirstRow();
			if (result) {
				// insertOrThrow reports failure by throwing, and the exception escapes to the
				// caller.
				long rowId = db.insertOrThrow(TABLE_NAME, null, contentValues);
				result = rowId != -1;
			} else {
				LogLog.logError(TAG, "delete success fail.");
			}
		} else {
			long rowId = db.insertOrThrow(TABLE_NAME, null, contentValues);
			result = rowId != -1;
			if (result) {
				mLeftRowsNum.getAndDecrement();
			}
		}
		return result;
	}

	// delete the first in the list;
	private boolean findAndDeleteFirstRow() {
		SQLiteDatabase db = getReadableDatabase();
		// With no ORDER BY, which row comes first is up to SQLite.
		Cursor cursor = db.rawQuery("select * from codelog_table", null);
		boolean deleted = false;
		try {
			cursor.moveToFirst();
			// An empty table, or any exception, yields false.
			if (cursor.isAfterLast())
				return deleted;
			int id = cursor.getInt(cursor.getColumnIndex(LOGS_COLUMN_ID));
			deleted = db.delete(
					TABLE_NAME,
					LOGS_COLUMN_ID + " = ? ",
					new String[] { Integer.toString(id) }) == 0 ? false : true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return deleted;
	}

	/**
	 * mLeftRowsNum is reset to the full budget.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getReadableDatabase();
		db.delete(TABLE_NAME, null, null);
		mLeftRowsNum.set(5000);
	}

	public ArrayList<JSONObject> getAllLogs() {
		ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
		SQLiteDatabase db = getReadableDatabase();
		// A failure mid-scan is printed, and the rows built so far are returned.
		Cursor res = db.rawQuery("select * from codelog_table", null);
		try {
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				String category = res.getString(res
						.getColumnIndex(LOGS_COLUMN_CATEGORY));
				String level = res.getString(res
						.getColumnIndex(LOGS_COLUMN_LEVEL));
				long currentTime = res.getLong(res
						.getColumnIndex(LOGS_COLUMN_TIME));
				String logInfo = res.getString(res
						.getColumnIndex(LOGS_COLUMN_LOG));
				JSONObject obj = UploadUtils.buildLogJson(level, currentTime, category, logInfo);
				array_list.add(obj);
				res.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (res != null && !res.isClosed()) {
				res.close();
			}
		}
		return array_list;
	}

	/**
	 * Size of the database file on disk; File.length() gives 0 if the file does not exist.
	 */
	public long getCurrentDBSize() {
		Context context = NovaCodeLog.getAppContext();
		File file = context.getDatabasePath(DATABASE_NAME);
		return file.length();
	}

	public int queryNumRows() {
		int numRows = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
		} catch (Exception ex) {
			LogLog.logError(TAG, "query Num Entries fail.");
			ex.printStackTrace();
		}
		return numRows;
	}
}
