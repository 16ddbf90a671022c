/*
 * Registered as an app monitor callback. On each background transition it queues one task that
 * sends the drained events first and then the cached crashes. Both uploads build the environment
 * JSON, add an array, gzip the whole body and post it with the blocking execute(). Events leave
 * the cache before they are sent, whereas crashes stay cached until the server accepts them.
 */
package com.meituan.metrics.net.report;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.crash.CrashEntity;
import com.meituan.metrics.lifecycle.MetricsAppMonitorCallback;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.net.retrofit.MetricsRetrofit;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
                // report catches its own exceptions, so a failed event upload does not prevent
                // reportCrashes from running.
                report();
                reportCrashes();
            }
        });
    }

    /**
     * Events whose upload fails are dropped, so a bad network cannot make them pile up.
     */
    public void report() {
        List<AbstractEvent> events = new ArrayList<>();
        // drainEvents moves the events out of the cache into this list, which is why any return or
        // failure below loses them.
        MetricsCacheManager.getInstance().drainEvents(events);
        // The environment is set only by Metrics.init. Before init, the events already drained are
        // discarded.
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
            Response<ReportResponse> response = MetricsRetrofit.getInstance()
                    .postMetricsData(RequestBodyBuilder.build(gzip(body), "application/json")).execute();
            // Any non-successful status is a failure. The interceptors are not told, and the
            // events are not put back.
            if (!response.isSuccessful()) {
                LogUtil.error(TAG, "report failed: " + response.code());
                return;
            }
            // Interceptors receive onReportEvent only after a successful response, once per event,
            // in drained order.
            for (AbstractEvent event : events) {
                Metrics.getInstance().getEventReporter().onReportEvent(event);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "report failed", e);
        }
    }

    /**
     * Sends the cached crashes with the environment; they are deleted once the server took them,
     * and kept for the next time otherwise.
     */
    public void reportCrashes() {
        // Unlike drainEvents, this read leaves the crashes in the cache, where they stay until
        // deleteCrashes runs.
        List<CrashEntity> crashes = MetricsCacheManager.getInstance().getCrashes();
        if (crashes.isEmpty() || Metrics.getEnvironment() == null) {
            return;
        }
        try {
            JSONObject body = Metrics.getEnvironment().toJson();
            JSONArray array = new JSONArray();
            // The guids are collected alongside the JSON so that exactly the sent crashes are
            // deleted, not any cached while the request was in flight.
            String[] guids = new String[crashes.size()];
            for (int i = 0; i < crashes.size(); i++) {
                CrashEntity crash = crashes.get(i);
                guids[i] = crash.getGuid();
                array.put(new JSONObject().put("guid", crash.getGuid()).put("log", crash.getLog())
                        .put("activity", crash.getActivity()).put("version", crash.getVersion())
                        .put("option", crash.getOption()).put("ts", crash.getTs()).put("net", crash.getNet()));
            }
            body.put("crashes", array);
            Response<ReportResponse> response = MetricsRetrofit.getInstance()
                    .postCrashData(RequestBodyBuilder.build(gzip(body), "application/json")).execute();
            if (!response.isSuccessful()) {
                LogUtil.error(TAG, "crash report failed: " + response.code());
                return;
            }
            // This is reached only on success. A failed response or an exception leaves the
            // crashes to be sent again at the next background transition.
            MetricsCacheManager.getInstance().deleteCrashes(guids);
        } catch (Exception e) {
            LogUtil.error(TAG, "crash report failed", e);
        }
    }

    private static byte[] gzip(JSONObject body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        // The text is encoded as UTF-8 so non-ASCII text in logs survives. close() must run before
        // toByteArray because it finishes the deflater and writes the gzip trailer.
        gzip.write(body.toString().getBytes("UTF-8"));
        gzip.close();
        return bytes.toByteArray();
    }
}
