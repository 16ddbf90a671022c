/*
 * Round-trips generated DAO entities through a fresh in-memory SQLite database that is rebuilt for
 * each test. Each test inserts through a DaoSession taken from DaoMaster and reads back by key, by
 * loading everything, or through a query builder. The cases cover an autoincrement key written
 * back into the entity, a text key where insertOrReplace overwrites, and a keyless table that
 * keeps duplicate rows.
 */
package com.sankuai.meituan.model.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelDaoTest {

    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void open() {
        // A null path gives an in-memory database, so each test starts empty and nothing is left
        // on disk.
        db = SQLiteDatabase.create(null);
        // Tables must exist before the session's DAOs can insert into them.
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession();
    }

    @After
    public void close() {
        // Closing after each test discards the in-memory database with it.
        db.close();
    }

    @Test
    public void entitiesRoundTripThroughTheirTables() {
        // The key is passed as null so that the insert assigns it.
        Appointment apt = new Appointment(null, 7L, 1, "s", "o", 2, "rt", "Room", 1, 0, "Li", "138", 10L, 20L, null);
        long key = session.getAppointmentDao().insert(apt);
        // the row id SQLite chose is written back into the entity's key
        assertEquals(Long.valueOf(key), apt.getAptId());
        // A fresh session, so the row is read back through a new DAO rather than the one that
        // inserted it.
        session = new DaoMaster(db).newSession();
        Appointment read = session.getAppointmentDao().load(key);
        assertEquals("Room", read.getRoomName());
        assertEquals(Long.valueOf(20L), read.getCheckoutTime());
        // A null given at construction reads back as null, not as an empty string.
        assertNull(read.getComment());

        // text keys
        session.getFilterCountDao().insertOrReplace(new FilterCount("k", new byte[]{1, 2}, 3L));
        // Same key "k" as the line above, so the row is replaced rather than added; only the
        // second data array is left.
        session.getFilterCountDao().insertOrReplace(new FilterCount("k", new byte[]{4}, 5L));
        List<FilterCount> counts = session.getFilterCountDao().loadAll();
        assertEquals(1, counts.size());
        assertArrayEquals(new byte[]{4}, counts.get(0).getData());
    }

    @Test
    public void aTableWithoutKeyKeepsEveryRowAndItsNulls() {
        BalanceDao dao = session.getBalanceDao();
        dao.insert(new Balance("a", 1.5, null, "ok", 9L));
        // Two identical rows are both kept, since this table has no key for them to collide on.
        dao.insert(new Balance("a", 1.5, null, "ok", 9L));
        List<Balance> rows = dao.loadAll();
        assertEquals(2, rows.size());
        // The null passed at construction survives the round trip.
        assertNull(rows.get(0).getTime());
        assertEquals(Long.valueOf(9L), rows.get(1).getWithdrawid());
    }

    @Test
    public void queriesFilterByTheNamedColumns() {
        session.getFavoriteDao().insert(new Favorite(1L, "one"));
        session.getFavoriteDao().insert(new Favorite(2L, "two"));
        // unique returns the single row whose slug matches, here the second favorite.
        Favorite found = session.getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.Slug.eq("two")).unique();
        assertNotNull(found);
        assertEquals(Long.valueOf(2L), found.getDid());
    }
}
