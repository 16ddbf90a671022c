/*
 * Guice provider that opens the writable hotel SQLite database through the generated DevOpenHelper
 * and returns a new greenDAO DaoSession over it.
 */
package com.sankuai.model.hotel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.sankuai.model.hotel.dao.DaoMaster;
import com.sankuai.model.hotel.dao.DaoSession;

public class HotelDaoSessionProvider implements Provider<DaoSession> {

    private Context context;

    @Inject
    public HotelDaoSessionProvider(Context context) {
        this.context = context;
    }

    @Override
    public DaoSession get() {
        // Each get call builds a fresh helper and database handle. Table creation or the
        // drop-and-recreate upgrade runs here when the database is opened.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, "hotel", null).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
}
