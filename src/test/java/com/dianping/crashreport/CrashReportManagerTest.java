/*
 * Tests crash reporting end to end. Reports reach a LoopbackServer set through "crashreport.url"
 * as gzip-compressed JSON, and the report switcher reads its config from a second server. setUp
 * clears the static report file fields before init so each test gets files under its new app.
 * tearDown restores the JVM's default uncaught-exception handler and saves "{}" as the switcher
 * config, so a crash type switched off in one test stays on in the next. The tests cover the
 * uncaught-exception path through JUECatcher, retrying a failed upload, ANR reports sent from
 * memory, per-type switches, the daily limit and how the reason text is cut.
 */
package com.dianping.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.core.CatchRecoverConfig;
import com.dianping.core.Reporter;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.jue.JUECatcher;
import com.dianping.logreportswitcher.IInitParameter;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.logreportswitcher.utils.MemoryUtils;
import com.dianping.testing.LoopbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class CrashReportManagerTest {
    private LoopbackServer server;
    private LoopbackServer configServer;
    /**
     * The default handler is JVM-wide and the catcher replaces it, so it is saved here and
     * restored in tearDown.
     */
    private Thread.UncaughtExceptionHandler previous;
    private Application app;
    private boolean debug;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        System.setProperty("crashreport.url", server.url("/crashlog"));
        configServer = new LoopbackServer();
        System.setProperty("logreportswitcher.config.url", configServer.url("/config?"));
        previous = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        LogReportSwitcher.getInstance().init(app, new IInitParameter() {
            public String getUnionId() { return "u"; }
            public boolean isEnabled() { return false; }
            public String getAppId() { return "124"; }
        });
        // Cleared so init sets the files for this test's app rather than keeping an earlier test's
        // paths.
        CrashReportManager.crashReportFile = null;
        CrashReportManager.jniCrashReportFile = null;
        CrashReportManager.init(app, new BaseCrashReportData() {
            public String getAppId() { return "124"; }
            public String getSchemas() { return null; }
            public JSONObject getUserInfo() { return null; }
            public boolean isDebug() { return debug; }
        }, new DefaultStrategy());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        MemoryUtils.getInstance().saveConfig("{}");
        server.close();
        configServer.close();
    }

    /** Installs the catcher the way PaiApplication does: crashes of type 1 go to the manager. */
    private void installCatcher() {
        // Each crash the catcher hands over is forwarded as REPORT_THROWABLE with the name of the
        // crashing thread.
        new JUECatcher(new CatchRecoverConfig.Builder().build()).a(app, () -> true, new Reporter() {
            @Override
            public void reportCrash(Thread thread, String errorInfo) {
                CrashReportManager.reportCrash(CrashReporter.REPORT_THROWABLE, errorInfo, thread.getName());
            }
        });
    }

    private static String gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream; a 4096-byte buffer never gives 0, so the loop stops
        // only at the end.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void waitUntilGone(java.io.File file) throws InterruptedException {
        // Deletion follows the upload on another thread, so this waits up to 600 × 50 ms = 30 s.
        for (int i = 0; i < 600 && file.exists(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void uncaughtExceptionIsStoredSentAndThenDeleted() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // This handler is installed before the catcher, so it becomes the one the catcher must
        // pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        installCatcher();

        IllegalStateException crash = new IllegalStateException("boom\nsecond line");
        // The Thread is never started; only its name "worker" goes into the report.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);

        assertEquals("the crash goes on to the handler that was there", crash, passedOn[0]);
        byte[] body = server.take();
        assertNotNull("a report reached the server", body);
        JSONObject report = new JSONObject(gunzip(body));
        assertEquals("THROWABLE", report.getString("category"));
        assertEquals("worker", report.getString("thread"));
        // The reason is the exception's class and first message line, while crashContent keeps the
        // full text including "second line".
        assertEquals("java.lang.IllegalStateException: boom", report.getString("reason"));
        assertTrue(report.getString("crashContent").contains("second line"));
        // After a good upload the report file is deleted, but the backup copy is kept.
        waitUntilGone(CrashReportManager.crashReportFile);
        assertFalse("a sent report is deleted", CrashReportManager.crashReportFile.exists());
        assertTrue("the readable copy stays", CrashReportManager.crashReportBackupFile.exists());
    }

    @Test
    public void failedUploadKeepsTheReportForTheNextStart() throws Exception {
        // With status 500 the request still arrives, so take() returns a body. The 200 ms sleep
        // gives the failed upload time to finish before the pending check.
        server.status = 500;
        CrashReportManager.reportCrash(CrashReporter.REPORT_THROWABLE, "java.lang.Error: x", "main");
        assertNotNull(server.take());
        Thread.sleep(200);
        assertTrue(CrashReportManager.hasPendingReport(CrashReporter.REPORT_THROWABLE));

        server.status = 200;
        // reportPendingCrashes resends the kept report, and the successful upload then deletes it.
        CrashReportManager.reportPendingCrashes();
        assertNotNull(server.take());
        waitUntilGone(CrashReportManager.crashReportFile);
        assertFalse(CrashReportManager.hasPendingReport(CrashReporter.REPORT_THROWABLE));
    }

    @Test
    public void anrReportIsSentFromMemoryWithoutAFile() throws Exception {
        // For an ANR the reason is the text before the first newline, and no report file is
        // written.
        CrashReportManager.reportCrash(CrashReporter.REPORT_ANR, "Input dispatching timed out\n\nmain stack", null);
        JSONObject report = new JSONObject(gunzip(server.take()));
        assertEquals("ANR", report.getString("category"));
        assertEquals("Input dispatching timed out", report.getString("reason"));
        assertFalse(CrashReportManager.crashReportFile.exists());
    }

    @Test
    public void switchedOffCrashTypeWritesAndSendsNothing() throws Exception {
        // The saved config switches off only "crash": the throwable report writes no file, while
        // "anr" stays enabled.
        MemoryUtils.getInstance().saveConfig("{\"crash\":false}");
        CrashReportManager.reportCrash(CrashReporter.REPORT_THROWABLE, "java.lang.Error: x", "main");
        assertFalse(CrashReportManager.crashReportFile.exists());
        assertFalse(LogReportSwitcher.getInstance().isEnabled("crash"));
        assertTrue(LogReportSwitcher.getInstance().isEnabled("anr"));
    }

    @Test
    public void onlyFiveReportsADayOutsideDebug() throws InterruptedException {
        DefaultStrategy strategy = new DefaultStrategy();
        for (int i = 0; i < 5; i++) {
            // Five reports pass and the sixth is refused within the window; debug mode and a
            // different type (JNI) are not refused.
            assertTrue(strategy.shouldReport(CrashReporter.REPORT_ANR, false, app));
            // A report in the same millisecond as the window's start opens a new window.
            Thread.sleep(2);
        }
        assertFalse(strategy.shouldReport(CrashReporter.REPORT_ANR, false, app));
        assertTrue("debug builds always report", strategy.shouldReport(CrashReporter.REPORT_ANR, true, app));
        assertTrue("each type counts on its own", strategy.shouldReport(CrashReporter.REPORT_JNI, false, app));
    }

    @Test
    public void reasonIsCutAtTheFirstLineOrAHundredChars() {
        // truncateToLine stops at the first newline, and 250 characters with no newline are cut to
        // 100.
        assertEquals("abc", CrashReportManager.truncateToLine("abc\ndef"));
        StringBuilder longReason = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            longReason.append('x');
        }
        assertEquals(100, CrashReportManager.truncateToLine(longReason.toString()).length());
        // No JNI report was written, so reading one gives null.
        assertNull(CrashReportManager.readReportFile(CrashReporter.REPORT_JNI));
    }
}
