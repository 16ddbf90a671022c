/*
 * Passes the context, database name and cursor factory unchanged to DaoMaster.OpenHelper and adds
 * no behaviour of its own.
 */
package com.sankuai.meituan.pai.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.meituan.pai.model.dao.DaoMaster;

/**
 * Opens meituanpai.db for GuiceModule's DaoSession.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

}
