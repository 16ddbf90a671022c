/*
 * Persists PoiRequest objects in the SQLite table poi_request via greenDAO's AbstractDao, with the
 * text column URI_KEY as primary key. The static methods create or drop the table. The overrides
 * are the hooks AbstractDao calls to bind an entity into a statement, to rebuild one from a cursor
 * row and to obtain its string key. Columns keep the order uriKey, poiIds, extras, lastModified in
 * Properties, SQL, bind slots and cursor offsets.
 */
package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table poi_request.
 */
public class PoiRequestDao extends AbstractDao<PoiRequest, String> {

	public static final String TABLENAME = "poi_request";

	/**
	 * Properties of entity PoiRequest.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the true flag mark the primary key; each ordinal must match the column's
		 * position in createTable and its readEntity offset.
		 */
		public final static Property UriKey = new Property(0, String.class,
				"uriKey", true, "URI_KEY");
		public final static Property PoiIds = new Property(1, String.class,
				"poiIds", false, "POI_IDS");
		public final static Property Extras = new Property(2, String.class,
				"extras", false, "EXTRAS");
		public final static Property LastModified = new Property(3, Long.class,
				"lastModified", false, "LAST_MODIFIED");
	};

	public PoiRequestDao(DaoConfig config) {
		super(config);
	}

	public PoiRequestDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// For example, false gives a plain CREATE TABLE, which fails if poi_request already
		// exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'poi_request' (" +
				"'URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: uriKey
				"'POI_IDS' TEXT," + // 1: poiIds
				"'EXTRAS' TEXT," + // 2: extras
				"'LAST_MODIFIED' INTEGER);"); // 3: lastModified
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'poi_request'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, PoiRequest entity) {
		// Old values from the last entity are cleared; a null field is then left unbound and saved
		// as NULL. Slot n holds the column with ordinal n-1.
		stmt.clearBindings();

		String uriKey = entity.getUriKey();
		if (uriKey != null) {
			stmt.bindString(1, uriKey);
		}

		String poiIds = entity.getPoiIds();
		if (poiIds != null) {
			stmt.bindString(2, poiIds);
		}

		String extras = entity.getExtras();
		if (extras != null) {
			stmt.bindString(3, extras);
		}

		Long lastModified = entity.getLastModified();
		if (lastModified != null) {
			stmt.bindLong(4, lastModified);
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public String getKey(PoiRequest entity) {
		if (entity != null) {
			return entity.getUriKey();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(PoiRequest entity, long rowId) {
		// The string key already lives in the entity, so the SQLite rowId returned by the insert
		// is not needed.
		return entity.getUriKey();
	}

	/** @inheritdoc */
	@Override
	public PoiRequest readEntity(Cursor cursor, int offset) {
		// Columns are read from offset onward so the same code works inside joins; offset 2 would
		// read uriKey from column 2 and lastModified from column 5.
		PoiRequest entity = new PoiRequest(
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uriKey
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // poiIds
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extras
				cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastModified
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, PoiRequest entity, int offset) {
		// Refreshes an existing object in place using the same offsets as the factory overload.
		entity.setUriKey(cursor.isNull(offset + 0) ? null : cursor
				.getString(offset + 0));
		entity.setPoiIds(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setExtras(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setLastModified(cursor.isNull(offset + 3) ? null : cursor
				.getLong(offset + 3));
	}
}
