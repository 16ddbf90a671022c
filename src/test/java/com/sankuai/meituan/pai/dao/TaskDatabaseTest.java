/*
 * Checks the greenDAO storage of street photos on Robolectric's SQLite. It covers a raw session
 * round trip, the helper's upgrade path, and the SweetStreetManager singleton's task queries and
 * file-deleting removal. The manager's static sInstance is reset in each test that uses it, so
 * each test gets a newly built store. The photo helper builds rows that differ only in task id,
 * path, capture time and order.
 */
package com.sankuai.meituan.pai.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class TaskDatabaseTest {

    /**
     * Street, coordinates, shop and the other fields are fixed. The thumbnail path is the photo
     * path plus ".thumb", so "/sdcard/a.jpg" gives "/sdcard/a.jpg.thumb".
     */
    private static SweetStreet photo(int taskId, String path, long time, long order) {
        return new SweetStreet(null, taskId, "Main St", path, time, 0, 116.4, 39.9, "Shop", 1, order,
                null, null, path + ".thumb");
    }

    /** PaiApplication.initDatabase: sweetstreet.db through the greenDAO session. */
    @Test
    public void sessionStoresAndLoadsPhotos() {
        SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), "sweetstreet.db", null)
                .getWritableDatabase();
        SweetStreetDao dao = new DaoMaster(db).newSession().getSweetStreetDao();

        // insert returns the new row key, and load with that key must return the same task, path
        // and order.
        long id = dao.insert(photo(7, "/sdcard/a.jpg", 100L, 2L));

        SweetStreet loaded = dao.load(id);
        assertEquals(7, loaded.getTaskid());
        assertEquals("/sdcard/a.jpg", loaded.getPath());
        assertEquals(2L, loaded.getOrder());
    }

    /** An upgrade recreates the tables and keeps the rows. */
    @Test
    public void upgradeKeepsRows() {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        new DaoMaster(db).newSession().getSweetStreetDao().insert(photo(3, "/sdcard/b.jpg", 5L, 1L));

        // Calls onUpgrade from version 1 to 2 directly on the open database, wrapped in greenDAO's
        // StandardDatabase.
        helper.onUpgrade(new StandardDatabase(db), 1, 2);

        // A new DaoMaster and session read the table after the upgrade, and the single row
        // inserted before it must still be there.
        List<SweetStreet> rows = new DaoMaster(db).newSession().getSweetStreetDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("/sdcard/b.jpg", rows.get(0).getPath());
    }

    /** The street photo store: ordered by image order, last capture by time, delete with files. */
    @Test
    public void streetStoreQueriesAndDeletesWithFiles() throws Exception {
        // Clears the singleton so getInstance builds a store for this test's application.
        SweetStreetManager.sInstance = null;
        SweetStreetManager store = SweetStreetManager.getInstance(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File first = new File(dir, "first.jpg");
        File second = new File(dir, "second.jpg");
        // Both files must exist on disk so their removal can be observed afterwards.
        assertTrue(first.createNewFile() && second.createNewFile());
        // Time and order run opposite ways between the two rows. The first file has time 200 and
        // order 2, the second time 100 and order 1. Sorting by order therefore puts the second
        // first, while the last capture by time is the first.
        store.insertStreet(photo(9, first.getPath(), 200L, 2L));
        store.insertStreet(photo(9, second.getPath(), 100L, 1L));
        // Task 10's row must survive the deletion of task 9.
        store.insertStreet(photo(10, "/other.jpg", 300L, 1L));

        List<SweetStreet> task = store.queryLove(9);
        assertEquals(2, task.size());
        assertEquals(second.getPath(), task.get(0).getPath());
        assertEquals(first.getPath(), store.queryLastCapture(9).getPath());

        // Removes task 9's rows and their image files. Task 10's "/other.jpg" was never created,
        // so the later check for task 10 only counts rows.
        store.deletelistStreet(9);

        assertTrue(store.queryLove(9).isEmpty());
        assertFalse(first.exists() || second.exists());
        assertEquals(1, store.queryLove(10).size());
    }

    /** A task with no photo yet has no last capture (the camera then keeps its own location). */
    @Test
    public void aTaskWithoutPhotosHasNoLastCapture() {
        SweetStreetManager.sInstance = null;
        // Task 11 has no rows, and queryLastCapture gives null rather than throwing.
        assertNull(SweetStreetManager.getInstance(RuntimeEnvironment.getApplication()).queryLastCapture(11));
    }
}
