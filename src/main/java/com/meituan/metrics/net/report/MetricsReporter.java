package com.meituan.metrics.net.report;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsAppMonitorCallback;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.net.retrofit.MetricsRetrofit;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the recorded events, with the environment, each time the app goes to the background.
 * The body is gzip-compressed JSON, posted through MetricsRetrofit.
 */
public class MetricsReporter implements MetricsAppMonitorCallback {
    private static final String TAG = "MetricsReporter";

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

            Response<ReportResponse> response = MetricsRetrofit.getInstance()
                    .postMetricsData(RequestBodyBuilder.build(bytes.toByteArray(), "application/json")).execute();
            if (!response.isSuccessful()) {
                LogUtil.error(TAG, "report failed: " + response.code());
                return;
            }
            for (AbstractEvent event : events) {
                Metrics.getInstance().getEventReporter().onReportEvent(event);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "report failed", e);
        }
    }
}
