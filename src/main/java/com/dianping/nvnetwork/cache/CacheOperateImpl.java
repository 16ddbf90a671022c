/*
 * Gives each cache name one store backed by its own SQLite database file. getInstance keeps the
 * stores in a static map keyed by name and creates them lazily. Every read and write goes to a
 * CacheDBOperateImpl bound to that name's table.
 */
package com.dianping.nvnetwork.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache store of the network service: one table, in a database of its own
 * ("nvnetwork_NAME.db"), one instance per name and application.
 */
public class CacheOperateImpl implements ICacheOperate {
    private static final Map<String, CacheOperateImpl> instances = new HashMap<>();

    private final Context context;
    private final ICacheDBOperate db;

    private CacheOperateImpl(Context context, final String name) {
        this.context = context;
        // The schema is at version 1. An upgrade drops the table and creates it again, so stored
        // entries are discarded rather than migrated.
        CacheDatabaseHelper helper = new CacheDatabaseHelper(context, "nvnetwork_" + name + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTable(db, name);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                dropTable(db, name);
                onCreate(db);
            }
        };
        db = new CacheDBOperateImpl(helper, name);
    }

    public static synchronized CacheOperateImpl getInstance(Context context, String name) {
        Context app = context.getApplicationContext();
        CacheOperateImpl instance = instances.get(name);
        // A store is rebuilt and replaces the old one when the application context differs from
        // the one it was made with; otherwise the same store is returned. The method is
        // synchronized, so two threads cannot both build a store for one name.
        if (instance == null || instance.context != app) {
            instance = new CacheOperateImpl(app, name);
            instances.put(name, instance);
        }
        return instance;
    }

    @Override
    public int saveCache(Cache cache) {
        // The database's boolean becomes a count: 1 when the entry was stored, 0 when it was not.
        return db.insertEntry(cache.key, cache.data, cache.time, cache.headers) ? 1 : 0;
    }

    @Override
    public Cache getCache(String key) {
        return db.getEntry(key);
    }

    @Override
    public void clearCache() {
        db.clearAll();
    }

    @Override
    public void removeCache(String key) {
        db.removeEntry(key);
    }
}
