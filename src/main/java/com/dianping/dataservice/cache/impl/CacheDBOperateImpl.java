/*
 * Stores cache entries in one SQLite table whose columns are K (primary key), T (timestamp), V
 * (blob) and H (header text). Every method is synchronized on the instance, opens the database,
 * runs one statement or query, and in a finally block closes any cursor and the database.
 * Exceptions are printed and turned into a neutral result such as 0, -1, false or null. touch and
 * getTimeByRank call other methods of this class, re-entering the same lock.
 */
package com.dianping.dataservice.cache.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.dataservice.cache.ICacheDBOperate;

/**
 * an implementation of {@link ICacheDBOperate}
 */
public class CacheDBOperateImpl implements ICacheDBOperate {

	/**
	 * Each openWritable or openReadable on this manager is paired with a close in a finally block.
	 */
	private DatabaseManager dbManager;

	protected SQLiteOpenHelper dbHelper;

	protected String tableName;

	public CacheDBOperateImpl(SQLiteOpenHelper helper, String tableName) {
		this.dbHelper = helper;
		this.tableName = tableName;
		dbManager = DatabaseManager.getInstance(helper);
	}

	@Override
	public synchronized int deleteBefore(long timestamp) {
		SQLiteDatabase db = null;
		int changed = 0;
		try {
			db = dbManager.openWritable();
			// The comparison is strict, so rows whose T equals the timestamp are kept.
			changed = db.delete(this.tableName, "T < " + timestamp, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
		return changed;
	}

	@Override
	public synchronized int updateEntry(String key, byte[] buffer,
			long timestamp, String rawHeaders) {
		SQLiteDatabase db = null;
		int changed = 0;
		try {
			db = dbManager.openWritable();
			ContentValues values = new ContentValues();
			values.put("K", key);
			values.put("T", timestamp);
			// A null buffer leaves V unchanged, which lets touch rewrite only the timestamp.
			if (buffer != null)
				values.put("V", buffer);
			if (rawHeaders != null)
				values.put("H", rawHeaders);
			// Returns the number of rows matched by key, so 0 means the key is absent or an error
			// occurred.
			changed = db.update(tableName, values, "K=?", new String[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
		return changed;
	}

	@Override
	public synchronized long getTimeByRank(int rank) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		long time = 0;
		try {
			db = dbManager.openReadable();
			// Example: with 10 rows and rank 3, the offset is 7, and the ascending query returns
			// the 8th oldest T. That is the oldest of the newest 3 rows, so deleting rows older
			// than it keeps 3 rows, plus any rows tied on T. If the offset is zero or less, 0 is
			// returned.
			int offset = getCount() - rank;
			if (offset > 0) {
				cur = db.rawQuery(
						"SELECT T FROM " + tableName
								+ " ORDER BY T ASC LIMIT 1 OFFSET " + offset,
						null);
				if (cur.moveToFirst())
					time = cur.getLong(0);
				else
					time = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// No row and error both give -1, while a non-positive offset gives 0.
			time = -1;
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				dbManager.close();
		}
		return time;
	}

	@Override
	public synchronized long getTime(String key) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		long time;
		try {
			db = dbManager.openReadable();
			cur = db.rawQuery("SELECT T FROM " + tableName + " WHERE K=?",
					new String[] { key });
			// A negative result marks a missing key; touch and callers rely on this.
			if (cur.moveToFirst())
				time = cur.getLong(0);
			else
				time = -1;
		} catch (Exception e) {
			e.printStackTrace();
			time = -1;
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				dbManager.close();
		}
		return time;
	}

	@Override
	public synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = dbManager.openWritable();
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	@Override
	public synchronized boolean touch(String key, long timestamp) {
		// Existence is checked first, so a missing key returns false without running an update.
		return getTime(key) < 0 ? false : updateEntry(key, null, timestamp,
				null) > 0;
	}

	@Override
	public synchronized int getCount() {
		SQLiteDatabase db = null;
		Cursor cur = null;
		int count = 0;
		try {
			db = dbManager.openReadable();
			cur = db.rawQuery("SELECT COUNT(*) FROM " + this.tableName, null);
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				dbManager.close();
		}
		return count;
	}

	@Override
	public synchronized Cache getEntry(String key) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = dbManager.openReadable();
			cur = db.rawQuery("SELECT T,V,H FROM " + tableName + " WHERE K=?",
					new String[] { key });
			if (cur.moveToFirst()) {
				long t = cur.getLong(0);
				byte[] v = cur.getBlob(1);
				String h = cur.getString(2);
				return new Cache(key, v, t, h);
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			// A missing key and a failed read both return null.
			return null;
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				dbManager.close();
		}
	}

	@Override
	public synchronized boolean insertEntry(String key, byte[] buffer,
			long timestamp, String rawHeaders) {
		SQLiteDatabase db = null;
		long rowId = 0;
		try {
			db = dbManager.openWritable();
			ContentValues values = new ContentValues();
			values.put("K", key);
			values.put("T", timestamp);
			// V is always written, so a null buffer stores NULL.
			values.put("V", buffer);
			if (rawHeaders != null)
				values.put("H", rawHeaders);
			// With CONFLICT_REPLACE, an existing row with the same key is replaced, so insert also
			// overwrites. A failure yields -1 or leaves rowId at 0, and both give false.
			rowId = db.insertWithOnConflict(tableName, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
		return rowId > 0;
	}

	@Override
	public synchronized boolean removeEntry(String key) {
		SQLiteDatabase db = null;
		int changed = 0;
		try {
			db = dbManager.openWritable();
			changed = db.delete(tableName, "K = ?", new String[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
		// True only when a row with that key was deleted.
		return changed > 0;
	}
}
