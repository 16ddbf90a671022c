/*
 * Checks two paths of the metrics library under Robolectric. Test a initialises the process-wide
 * Metrics against a loopback server and shows a page. It records a speed-meter lap and sends the
 * app to the background. It then gunzips the report the server receives and waits until the
 * interceptor has seen each event in it. Test b checks which recorded events a MetricsCacheManager
 * of its own hands back under a remote config. The a_ and b_ prefixes, with NAME_ASCENDING, fix
 * the run order.
 */
package com.meituan.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dianping.testing.LoopbackServer;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/** Metrics is one per process, so the first test initialises it for both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetricsTest {

    /**
     * Inflates a gzip body in 4096-byte reads until read returns -1 and decodes the whole as
     * UTF-8; a body without a gzip header makes the GZIPInputStream constructor throw.
     */
    private static String gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void a_pageSamplesAndSpeedLapsAreSentWhenTheAppGoesToTheBackground() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            // Points metrics reports at the loopback server before Metrics is initialised; every
            // request the server gets is answered with the body set next.
            System.setProperty("metrics.report.url", server.url("/metrics"));
            server.response = "{\"status\":0}".getBytes("UTF-8");
            Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
                public String getUuid() { return "uuid-1"; }
                public String getToken() { return "token-1"; }
            });
            final List<AbstractEvent> reported = new CopyOnWriteArrayList<>();
            // Keeps every event passed to onReportEvent in a copy-on-write list, so adds made from
            // whichever thread calls the interceptor are seen by the polling loop below.
            Metrics.getInstance().getEventReporter().addInterceptor(new MetricsInterceptor() {
                public void onNewEvent(AbstractEvent event) { }
                public void onReportEvent(AbstractEvent event) { reported.add(event); }
            });

            // setup takes the activity through create, start and resume; the pause and stop below
            // take it out of the foreground, which the test expects to trigger the report.
            ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
            MetricsSpeedMeterTask.forCustom("login").markLap("tap").report();
            Thread.sleep(1200);
            page.pause().stop();

            // take yields a body the server received; a null one fails the next assertion.
            byte[] body = server.take();
            assertNotNull("a report reached the server", body);
            JSONObject report = new JSONObject(gunzip(body));
            assertEquals("token-1", report.getString("token"));
            assertEquals("uuid-1", report.getString("uuid"));
            // Each entry of events holds a metrics array; every metric's type is gathered across
            // all of them, and any cpu metric must name the shown activity's class as its pageName
            // tag.
            List<String> types = new ArrayList<>();
            JSONArray events = report.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONArray metrics = events.getJSONObject(i).getJSONArray("metrics");
                for (int j = 0; j < metrics.length(); j++) {
                    JSONObject metric = metrics.getJSONObject(j);
                    types.add(metric.getString("type"));
                    if (metric.getString("type").startsWith("mobile.cpu")) {
                        assertEquals(Activity.class.getName(), metric.getJSONObject("tags").getString("pageName"));
                    }
                }
            }
            assertTrue(types.toString(), types.containsAll(Arrays.asList("mobile.cpu.avg", "mobile.memory.max", "mobile.speedmeter")));
            // Polls at most 600 times 50 ms, 30 s in all, until the interceptor count reaches the
            // report's event count, then compares the two exactly.
            for (int i = 0; i < 600 && reported.size() < events.length(); i++) {
                Thread.sleep(50);
            }
            assertEquals("each sent event is passed to the interceptors", events.length(), reported.size());
        }
    }

    /**
     * The page name is returned as the event type, and the group is mobile.cpu.avg, the group that
     * test b's normal range names.
     */
    private static AbstractEvent event(final String page, final double value) {
        return new AbstractEvent() {
            public String getEventType() { return page; }
            public String getEventName() { return "cpu"; }
            public String getEventGroup() { return "mobile.cpu.avg"; }
            public double getEventValue() { return value; }
            protected void fillJson(JSONObject json) throws JSONException { }
        };
    }

    @Test
    public void b_pastThePageLimitOnlyEventsInsideAConfiguredRangeAreKept() {
        MetricsCacheManager cache = new MetricsCacheManager();
        MetricsRemoteConfig config = new MetricsRemoteConfig();
        config.dayLimitPerPage = 1;
        MetricsRemoteConfig.NormalRanges range = new MetricsRemoteConfig.NormalRanges();
        range.group = "mobile.cpu.avg";
        range.min = 100;
        range.max = 1000;
        config.normalRanges = Arrays.asList(range);
        cache.setRemoteConfig(config);

        cache.record(event("P", 1));
        cache.record(event("P", 2));
        cache.record(event("P", 3));
        cache.record(event("P", 500));
        cache.record(event("Q", 4));
        List<AbstractEvent> kept = new ArrayList<>();
        cache.drainEvents(kept);

        List<Double> values = new ArrayList<>();
        for (AbstractEvent e : kept) {
            values.add(e.getEventValue());
        }
        // Expected trace: P's 1 and 2 are kept, 3 is dropped, 500 is kept as it lies inside 100 to
        // 1000, and Q's 4 is kept as the first on its own page, all in recording order.
        assertEquals(Arrays.asList(1.0, 2.0, 500.0, 4.0), values);
    }
}
