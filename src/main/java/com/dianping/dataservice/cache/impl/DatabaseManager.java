/*
 * Shares one SQLiteDatabase per SQLiteOpenHelper through reference counting. getInstance returns
 * the same manager for the same helper. Each open call raises the count, and only the call that
 * brings it to one asks the helper for a database; later calls get that same object. close lowers
 * the count and closes the database when it reaches zero, so every open must be paired with
 * exactly one close.
 */
package com.dianping.dataservice.cache.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Database manager
 * 
 */
public class DatabaseManager {

    private static ConcurrentHashMap<SQLiteOpenHelper, DatabaseManager> instances = new ConcurrentHashMap<SQLiteOpenHelper, DatabaseManager>();

    private SQLiteDatabase database;

    private AtomicInteger refCount = new AtomicInteger();

    private SQLiteOpenHelper helper;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized static DatabaseManager getInstance(SQLiteOpenHelper helper) {

        DatabaseManager manager = null;

        if (instances.containsKey(helper)) {
            manager = instances.get(helper);
        } else {
            manager = new DatabaseManager(helper);
            instances.put(helper, manager);

        }
        return manager;

    }

    public synchronized SQLiteDatabase openWritable() {
        if (this.refCount.incrementAndGet() == 1) {
            this.database = this.helper.getWritableDatabase();
        }

        return this.database;
    }

    public synchronized SQLiteDatabase openReadable() {
        // If a writable open is still held, this returns that writable database, since only the
        // first open asks the helper.
        if (this.refCount.incrementAndGet() == 1) {
            this.database = this.helper.getReadableDatabase();
        }

        return this.database;
    }

    public synchronized void close() {
        if (this.refCount.decrementAndGet() == 0) {
            this.database.close();
        }

    }
}
