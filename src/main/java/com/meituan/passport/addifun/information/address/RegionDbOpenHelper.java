package com.meituan.passport.addifun.information.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.meituan.model.dao.region.DaoMaster;

/**
 *
 * DB打开管理帮助类
 */
public class RegionDbOpenHelper extends DaoMaster.OpenHelper {

    private static final String SHARE_NAME = "region_share";

    private static final String KEY_DB_VERSION = "region_db_version";

    private static final String DB_NAME = "region.db";

    /**
     * The asset copy runs before the database is opened. A stored version below 2 forces an
     * overwrite, and 2 is recorded once that copy succeeds so later runs copy only when the file is missing.
     */
    public RegionDbOpenHelper(Context context) {
        super(context, DB_NAME, null);
        SharedPreferences sprefs = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        int version = sprefs.getInt(KEY_DB_VERSION, 0);
        copyDbFile(context, version < 2);
    }

    private void copyDbFile(Context context, boolean forced) {
        try {
            // Failures are swallowed, so construction never throws because of the copy.
            DbCopyHelper.copyDatabase(context, DB_NAME, forced);
            if (forced) {
                context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_DB_VERSION, 2).apply();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
