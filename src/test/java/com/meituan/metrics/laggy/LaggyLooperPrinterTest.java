/*
 * Drives a LaggyLooperPrinter by hand with the begin and end lines that a Looper's message logging
 * prints. Between them, Robolectric's clock advances in 30 ms steps, and after each step the laggy
 * manager's looper is idled so that its posted sampling runs. setUp initialises Metrics and adds
 * an interceptor that keeps each LaggyEvent. The tests then count those events and check the first
 * one.
 */
package com.meituan.metrics.laggy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.interceptor.MetricsDefaultInterceptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The laggy monitor: a message of the watched looper that runs past the threshold is sampled on
 * the laggy thread and reaches the metrics interceptors as a LaggyEvent; a quick one does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.metrics.laggy")
public class LaggyLooperPrinterTest {

    /**
     * Copy-on-write because events are added by the interceptor, which need not run on the test's
     * thread.
     */
    private final List<LaggyEvent> laggy = new CopyOnWriteArrayList<>();
    private LaggyLooperPrinter printer;

    @Before
    public void setUp() {
        Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
            public String getUuid() { return "uuid-1"; }
            public String getToken() { return "token-1"; }
        });
        Metrics.getInstance().getEventReporter().addInterceptor(new MetricsDefaultInterceptor() {
            @Override
            public void onNewLaggyEvent(LaggyEvent laggyEvent) {
                laggy.add(laggyEvent);
            }
        });
        // The 100 is the threshold that a 150 ms message passes and a 60 ms one does not; main
        // comes back as the event's label tag.
        printer = new LaggyLooperPrinter(100, Looper.getMainLooper(), "main");
    }

    /** Runs one message of {@code millis} on the watched looper, as its logging tells it. */
    private void dispatch(long millis) {
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        // Each step sleeps 30 ms of Robolectric's clock and then idles the laggy handler's looper:
        // 150 ms gives five steps, 60 ms two.
        for (long spent = 0; spent < millis; spent += 30) {
            SystemClock.sleep(30);
            shadowOf(MetricsLaggyManager.getInstance().getHandler().getLooper()).idle();
        }
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
    }

    @Test
    public void slowMessageIsReportedWithItsStack() throws Exception {
        dispatch(150);

        assertEquals(1, laggy.size());
        LaggyEvent event = laggy.get(0);
        assertTrue(event.getEventValue() >= 100);
        JSONObject metric = event.toJson().getJSONArray("metrics").getJSONObject(0);
        assertEquals("main", metric.getJSONObject("tags").getString("label"));
        assertTrue(metric.getJSONObject("details").getString("stack").contains("LaggyLooperPrinterTest.dispatch"));
    }

    @Test
    public void quickMessageIsNotReported() {
        dispatch(60);

        assertTrue(laggy.isEmpty());
    }
}
