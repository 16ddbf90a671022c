/*
 * Tests code logging against a LoopbackServer whose URL is given in the codelog.upload.url system
 * property. An info log is only stored, while an error is stored and also uploaded at once.
 * flushLogs uploads everything stored and then empties the store. The store is capped at 5000
 * rows, and the oldest row is evicted to make room for each new one.
 */
package com.dianping.codelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.codelog.Appender.FileAppender;
import com.dianping.codelog.Utils.DBHelper;
import com.dianping.testing.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class NovaCodeLogTest {

    @Test
    public void logsAreStoredErrorsSentAtOnceAndFlushUploadsAndClearsTheStore() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            // Set before init and the first log call, so uploads go to the loopback server.
            System.setProperty("codelog.upload.url", server.url("/applog"));
            NovaCodeLog.init(RuntimeEnvironment.getApplication(), new IExtraLogInfo() {
                public JSONObject getExtraJson() { return new JSONObject(); }
                public String getExtraMessage() { return "124"; }
                public String getExtraTag() { return "uuid"; }
            });

            NovaCodeLog.logInfo(NovaCodeLogTest.class, "net", "hello");
            NovaCodeLog.logError(NovaCodeLogTest.class, "bad thing");

            // take() returns the next request body. The first upload holds only the error, with
            // the tag taken from getExtraTag.
            JSONObject sent = new JSONObject(new String(server.take(), "UTF-8"));
            JSONObject error = sent.getJSONArray("logs").getJSONObject(0);
            assertEquals("error", error.getString("level"));
            assertEquals(NovaCodeLogTest.class.getName(), error.getString("category"));
            assertEquals("bad thing", error.getString("log"));
            assertEquals("uuid", sent.getString("tag"));

            // queryLogs(0) returns both logs, oldest first. The info log's category is the class
            // name joined to its tag "net" by "::".
            List<String> stored = FileAppender.getInstance().queryLogs(0);
            assertEquals(2, stored.size());
            assertEquals(NovaCodeLogTest.class.getName() + "::net", new JSONObject(stored.get(0)).getString("category"));
            assertEquals("level 1 keeps the errors", 1, FileAppender.getInstance().queryLogs(1).size());

            NovaCodeLog.flushLogs();
            byte[] all = server.take();
            assertNotNull(all);
            // The flush upload carries both stored logs, not just the error that was already sent.
            assertEquals(2, new JSONObject(new String(all, "UTF-8")).getJSONArray("logs").length());
            DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
            // The store is emptied after the upload on another thread, so this polls up to 600 ×
            // 50 ms = 30 s.
            for (int i = 0; i < 600 && db.queryNumRows() > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals("an uploaded store is emptied", 0, db.queryNumRows());
        }
    }

    @Test
    public void fullStoreEvictsTheOldestRowForEachNewOne() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Rows m0..m4999 fill the store to its cap of 5000.
        for (int i = 0; i < 5000; i++) {
            assertTrue(db.insertLog("normal", i, "c", "m" + i));
        }
        // The 5001st insert still succeeds: m0 is evicted, the count stays 5000 and the oldest row
        // is now m1.
        assertTrue(db.insertLog("normal", 5000, "c", "newest"));
        assertEquals(5000, db.queryNumRows());
        List<JSONObject> all = db.getAllLogs();
        assertEquals("m1", all.get(0).optString("log"));

        // After deleteAll the store accepts inserts again and counts from zero.
        db.deleteAll();
        assertTrue("a cleared store takes new logs", db.insertLog("normal", 5001, "c", "after upload"));
        assertEquals(1, db.queryNumRows());
    }
}
