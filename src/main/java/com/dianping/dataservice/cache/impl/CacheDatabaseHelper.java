package com.dianping.dataservice.cache.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class to manage database creation and version management.
 * Actual table management methods, {@link #createTable(SQLiteDatabase, String)}
 * and {@link #dropTable(SQLiteDatabase, String)}, could be overwritten by the user if necessary.
 */
public abstract class CacheDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * 
	 * @param context	
	 * to use to open or create the database
	 * 
	 * @param dbName		
	 * of the database file, or null for an in-memory database
	 * 
	 * @param factory	
	 * to use for creating cursor objects, or null for the default
	 * 
	 * @param version	
	 * number of the database
	 */
	public CacheDatabaseHelper(Context context, String dbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	/**
	 * IF NOT EXISTS makes this a no-op on an existing table, so it can be called on every open.
	 */
	protected void createTable(SQLiteDatabase db, String tableName) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (");
		// K as primary key keeps one row per cache key, which the replace-on-conflict insert
		// depends on. T holds the millisecond timestamp used for ordering, eviction and expiry.
		buffer.append("K TEXT PRIMARY KEY, ").append("T INT8, ")
				.append("H TEXT, ").append("V BLOB);");
		db.execSQL(buffer.toString());
	}

	protected void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
}
