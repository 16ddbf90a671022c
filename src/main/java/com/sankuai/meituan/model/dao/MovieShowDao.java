/*
 * Maps MovieShow entities to rows of the SQLite table movieShow through greenDAO's AbstractDao,
 * keyed by the Long POI_ID column. bindValues copies an entity's three fields into a prepared
 * statement, and the two readEntity methods and readKey read them back from a cursor, all using
 * the same column order. After an insert, updateKeyAfterInsert writes the row id SQLite returns
 * back into the entity. The static createTable and dropTable run raw SQL on a database and need no
 * DAO instance.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MovieShowDao extends AbstractDao<MovieShow, Long>
{
    public static final String TABLENAME = "movieShow";

    /**
     * Ordinals 0 to 2 follow the column order. PoiId is the only property flagged as primary key
     * (the fourth argument is true).
     */
    public static class Properties
    {
        public static final Property PoiId = new Property(0, Long.class, "poiId", true, "POI_ID");
        public static final Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public static final Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }
    
    public MovieShowDao( DaoConfig config ) {
        super( config );
    }
    
    /**
     * Takes the DaoSession that owns this DAO as well as the table config.
     */
    public MovieShowDao( DaoConfig config, DaoSession daoSession )
    {
        super( config, daoSession );
    }
    
    public static void createTable( SQLiteDatabase database, boolean ifNotExists )
    {
        String constraint;
        if ( ifNotExists )
            constraint = "IF NOT EXISTS ";
        else
            constraint = "";
        // The column order POI_ID, DATA, LAST_MODIFIED must match bind indexes 1-3 in bindValues,
        // cursor offsets 0-2 in readEntity and the ordinals in Properties. POI_ID is
        // INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when the key is
        // null.
        database.execSQL( "CREATE TABLE " + constraint + "'movieShow' (" + "'POI_ID' INTEGER PRIMARY KEY ," + "'DATA' BLOB," + "'LAST_MODIFIED' INTEGER" + ");" );
    }
    
    /**
     * Without ifExists, dropping a table that does not exist makes execSQL throw, because no IF
     * EXISTS clause is added.
     */
    public static void dropTable( SQLiteDatabase database, boolean ifExists )
    {
        StringBuilder builder = new StringBuilder( "DROP TABLE " );
        Object constraint;
        if ( ifExists )
            constraint = "IF EXISTS ";
        else
            constraint = "";
        database.execSQL( builder.append( (String) constraint ).append( "'movieShow'" ).toString() );
    }
    
    @Override
    protected void bindValues( SQLiteStatement statement, MovieShow entity )
    {
        // A statement can be reused for several entities, so old bindings are cleared first. A
        // null field then stays NULL instead of keeping the previous entity's value.
        statement.clearBindings();
        Long poiId = entity.getPoiId();
        // A null poiId leaves index 1 unbound, so the row is inserted with a NULL key and SQLite
        // assigns a new rowid.
        if ( poiId != null )
            statement.bindLong( 1, poiId.longValue() );
        byte[] data = entity.getData();
        if ( data != null )
            statement.bindBlob( 2, data );
        Long lastModified = entity.getLastModified();
        if ( lastModified != null )
            statement.bindLong( 3, lastModified.longValue() );
    }
    
    @Override
    public Long readKey( Cursor cursor, int offset )
    {
        // offset is the cursor index of this entity's first column, so POI_ID is read at offset +
        // 0. A NULL key gives null rather than a number.
        if ( cursor.isNull( offset + 0 ) )
            return null;
        return Long.valueOf( cursor.getLong( offset + 0 ) );
    }
    
    /**
     * Builds a new entity. Each column is checked with isNull first so that a NULL column becomes
     * a null field rather than a default number.
     */
    @Override
    public MovieShow readEntity( Cursor cursor, int offset )
    {
        Long poiId;
        if ( cursor.isNull( offset + 0 ) )
            poiId = null;
        else
            poiId = Long.valueOf( cursor.getLong( offset + 0 ) );
        byte[] data;
        if ( cursor.isNull( offset + 1 ) )
            data = null;
        else
            data = cursor.getBlob( offset + 1 );
        Long lastModified;
        if ( cursor.isNull( offset + 2 ) )
            lastModified = null;
        else
            lastModified = Long.valueOf( cursor.getLong( offset + 2 ) );
        return new MovieShow( poiId, data, lastModified );
    }
    
    /**
     * Overwrites every field of an existing entity in place, reading the same three columns as the
     * other readEntity.
     */
    @Override
    public void readEntity( Cursor cursor, MovieShow entity, int offset )
    {
        Long poiId;
        if ( cursor.isNull( offset + 0 ) )
            poiId = null;
        else
            poiId = Long.valueOf( cursor.getLong( offset + 0 ) );
        entity.setPoiId( poiId );
        byte[] data;
        if ( cursor.isNull( offset + 1 ) )
            data = null;
        else
            data = cursor.getBlob( offset + 1 );
        entity.setData( data );
        Long lastModified;
        if ( cursor.isNull( offset + 2 ) )
            lastModified = null;
        else
            lastModified = Long.valueOf( cursor.getLong( offset + 2 ) );
        entity.setLastModified( lastModified );
    }
    
    /**
     * rowId is the id SQLite reports for the new row. It is stored in the entity so that an entity
     * inserted with a null poiId ends up holding its assigned key, and it is returned as the key.
     */
    @Override
    protected Long updateKeyAfterInsert( MovieShow entity, long rowId )
    {
        entity.setPoiId( Long.valueOf( rowId ) );
        return Long.valueOf( rowId );
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey( MovieShow entity )
    {
        if ( entity != null )
            return entity.getPoiId();
        return null;
    }
    
    /**
     * Tells AbstractDao that MovieShow instances can be changed after creation, as
     * updateKeyAfterInsert and the in-place readEntity do.
     */
    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
