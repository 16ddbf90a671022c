/*
 * Installs a recording default uncaught-exception handler, registers two handlers with the
 * manager, then feeds six crashes through whatever default handler the manager leaves in place.
 * The default strategy must let five reach its handler, and a strategy that returns false must let
 * none through. Every crash must still reach the recorder, and the manager's Java crash count must
 * be six.
 */
package com.meituan.snare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.snare") // its own sandbox: snare catches crashes once per process
public class ExceptionHandlerManagerTest {

    @Test
    public void uncaughtCrashesReachEachHandlerUnderItsStrategyWithOneGuid() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Kept so the finally block can restore the process-wide handler for other tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<>();
        // Set before the manager registers, so whatever the manager passes crashes on to lands in
        // passedOn.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            final List<ReportData> metrics = new ArrayList<>();
            final List<ReportData> refusing = new ArrayList<>();
            ExceptionHandlerManager.register(new ExceptionHandler.Builder(app, metrics::add)
                    .setName("metrics").setStrategy(new DefaultStrategy()).build());
            // This strategy always returns false, so this handler must never receive a report.
            ExceptionHandlerManager.register(new ExceptionHandler.Builder(app, refusing::add)
                    .setStrategy((type, thread, e, handler) -> false).build());

            for (int i = 0; i < 6; i++) {
                Thread.sleep(2); // a crash in the same millisecond as the period's start begins a new period
                // Calls the current default handler directly instead of letting a real thread die;
                // after registration, that handler is the one the manager installed.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
            }

            assertEquals("the default strategy lets five a day through", 5, metrics.size());
            assertTrue(metrics.get(0).getLog().contains("IllegalStateException: crash 0"));
            // 36 is the length of a UUID in its usual hyphenated text form: 32 hex digits plus 4
            // hyphens.
            assertEquals(36, metrics.get(0).getGuid().length());
            assertTrue(refusing.isEmpty());
            assertEquals("every crash still goes on", 6, passedOn.size());
            // Counts all six crashes, including the one the default strategy held back.
            assertEquals(6, ExceptionHandlerManager.getJavaExceptionCount(app));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
