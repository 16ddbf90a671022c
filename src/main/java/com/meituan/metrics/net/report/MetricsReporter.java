package com.meituan.metrics.net.report;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsAppMonitorCallback;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the recorded events, with the environment, each time the app goes to the background.
 * The body is gzip-compressed JSON; the address is the setting "metrics.report.url".
 */
public class MetricsReporter implements MetricsAppMonitorCallback {
    private static final String TAG = "MetricsReporter";
    private static final String REPORT_URL = "https://report.example/";

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
        ThreadManager.getInstance().executeSingle(new Task() {
            @Override
            public void execute() {
                report();
            }
        });
    }

    /**
     * Events whose upload fails are dropped, so a bad network cannot make them pile up.
     */
    public void report() {
        List<AbstractEvent> events = new ArrayList<>();
        MetricsCacheManager.getInstance().drainEvents(events);
        if (events.isEmpty() || Metrics.getEnvironment() == null) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = Metrics.getEnvironment().toJson();
            JSONArray array = new JSONArray();
            for (AbstractEvent event : events) {
                array.put(event.toJson());
            }
            body.put("events", array);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(body.toString().getBytes("UTF-8"));
            gzip.close();

            conn = (HttpURLConnection) HttpURLWrapper.wrap(new URL(System.getProperty("metrics.report.url", REPORT_URL)).openConnection());
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream out = conn.getOutputStream();
            out.write(bytes.toByteArray());
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                LogUtil.error(TAG, "report failed: " + conn.getResponseCode());
                return;
            }
            for (AbstractEvent event : events) {
                Metrics.getInstance().getEventReporter().onReportEvent(event);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "report failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
