/*
 * Reads the region.db asset shipped with the app through the generated region DAOs. The asset is
 * first copied to a file in the cache directory so that SQLite can open it by path, read-only. The
 * test checks the file's version against the schema version, then lists level-1 entries. It
 * follows RegionLink rows from one id at level 2 to their RegionDef entries, and loads one entry
 * by key.
 */
package com.sankuai.meituan.model.dao.region;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionDaoTest {

    /** The shipped region.db, read through the region DAOs as the address screens read it. */
    @Test
    public void theShippedDivisionTableListsProvincesAndTheCitiesUnderOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SQLiteDatabase opens a file path, not an asset stream, so the asset is copied here
        // first.
        File file = new File(context.getCacheDir(), "region.db");
        try (InputStream in = context.getAssets().open("region.db"); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream; each pass writes only the n bytes actually
            // read, so the final partial buffer is not padded.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Opened read-only; the test only queries.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The copied file's version must equal the schema version the generated DAOs were built
        // for.
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();

        List<RegionDef> provinces = session.getRegionDefDao().queryBuilder()
                .where(RegionDefDao.Properties.Level.eq(1)).list();
        // The shipped data holds exactly two level-1 entries.
        assertEquals(2, provinces.size());

        long guangdong = 440000L;
        List<Long> ids = new ArrayList<>();
        // Links starting at that id with level 2 give the ids of the entries under it; only toid
        // is kept.
        for (RegionLink link : session.getRegionLinkDao().queryBuilder()
                .where(RegionLinkDao.Properties.Fromid.eq(guangdong), RegionLinkDao.Properties.Level.eq(2)).list()) {
            ids.add(link.getToid());
        }
        // The collected ids are resolved back to RegionDef rows in one IN query.
        List<RegionDef> cities = session.getRegionDefDao().queryBuilder()
                .where(RegionDefDao.Properties.Id.in(ids)).list();
        assertEquals(2, cities.size());
        for (RegionDef city : cities) {
            assertEquals(Integer.valueOf(2), city.getLevel());
        }
        // Loads a single entry by its primary key and compares its stored name.
        assertEquals("南山区", session.getRegionDefDao().load(440305L).getName());
        db.close();
    }
}
