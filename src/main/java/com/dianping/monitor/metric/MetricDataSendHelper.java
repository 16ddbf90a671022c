/*
 * Buffers MetricData from addData and uploads it as gzipped POST requests, one per group-and-name
 * pair. Each add restarts a main-looper timer of flushDelayMillis, or flushes at once when the
 * buffer grows past batchSize; flush() takes the same path. Flushing runs on the shared static
 * executor: it reloads the sampling config, takes and clears the buffer under lock, buckets the
 * records, and passes each bucket to sendBatch. The Callback supplies the URL and body for each
 * bucket, and sample rates come from the MetricSamplingConfig singleton.
 */
package com.dianping.monitor.metric;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MetricDataSendHelper implements MetricSender {
    private static final String TAG = "MetricDataSendHelper";
    static boolean debug = BaseMonitorService.DEBUG;
    /**
     * The queue is unbounded, so the pool never grows past its single core thread. Config reloads
     * and flushes from every instance therefore run one after another, in the order they were
     * submitted.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private final Object lock = new Object();
    private final List<MetricData> pendingData = new ArrayList<>();
    /**
     * This runs on the main looper and only hands work to the executor, so no network I/O happens
     * on the main thread.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPendingData();
        }
    };

    private final long flushDelayMillis;
    private final Handler handler;
    private final int batchSize;
    private final Callback callback;

    public MetricDataSendHelper(Callback callback, int batchSize, long flushDelayMillis) {
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        this.batchSize = batchSize;
        this.flushDelayMillis = flushDelayMillis;
    }

    public void refreshSamplingConfig() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MetricSamplingConfig.getInstance().loadConfig();
            }
        });
    }

    @Override
    public int getSampleRate(String id) {
        return MetricSamplingConfig.getInstance().getSampleRate(id);
    }

    @Override
    public void addData(MetricData data) {
        // Both the "base" and "metric" switches must be on. Otherwise the data is dropped, not
        // buffered for later.
        if (!LogReportSwitcher.getInstance().isEnabled("base")) {
            return;
        }
        if (!LogReportSwitcher.getInstance().isEnabled("metric")) {
            return;
        }
        if (data == null) {
            return;
        }

        boolean exceedLimit;
        synchronized (lock) {
            pendingData.add(data);
            // The test is strictly greater than, so with batchSize 10 it is the 11th pending item
            // that triggers an immediate flush.
            exceedLimit = pendingData.size() > batchSize;
        }

        // Removing any queued flushTask before reposting makes the delay a debounce: a steady
        // stream of adds below the limit keeps pushing the flush back by flushDelayMillis.
        handler.removeCallbacks(flushTask);
        if (exceedLimit) {
            flushPendingData();
        } else {
            handler.postDelayed(flushTask, flushDelayMillis);
        }
    }

    private void flushPendingData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The config is reloaded before every flush, so getSampleRate reflects the latest
                // switcher string once data has been sent.
                MetricSamplingConfig.getInstance().loadConfig();
                final List<MetricData> dataToSend;
                synchronized (lock) {
                    // The buffer is copied and cleared in one locked step, so records added during
                    // the upload go into the next flush and are not lost or sent twice.
                    dataToSend = new ArrayList<>(pendingData);
                    pendingData.clear();
                }
                if (dataToSend.isEmpty()) {
                    return;
                }
                // aggregate data with same group and key pair
                final Map<String, List<MetricData>> batchBuckets = new HashMap<>();
                for (MetricData data : dataToSend) {
                    // For example, group "app" and name "load" give the key "app-load". Buckets
                    // come out in HashMap order, so requests are not sent in a fixed order.
                    String mergeKey = data.group + "-" + data.name;
                    List<MetricData> list;
                    if (batchBuckets.containsKey(mergeKey)) {
                        list = batchBuckets.get(mergeKey);
                    } else {
                        list = new ArrayList<>();
                        batchBuckets.put(mergeKey, list);
                    }
                    list.add(data);
                }
                // send data for each batch
                for (List<MetricData> list : batchBuckets.values()) {
                    sendBatch(list);
                }
            }
        });
    }

    private void sendBatch(List<MetricData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Every record in a bucket shares the same group and name, so the first record supplies
        // both URL parts; they are passed to buildUrl in the order group, then name.
        String group = list.get(0).group;
        String key = list.get(0).name;
        String urlStr = callback.buildUrl(group, key);
        if (debug) {
            Log.d(TAG, "url URL : " + urlStr);
        }
        HttpURLConnection httpConn = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            httpConn = (HttpURLConnection) HttpURLWrapper.wrap(conn);
            httpConn.setReadTimeout(15 * 1000);
            httpConn.setConnectTimeout(15 * 1000);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            String payload = callback.buildBody(list);
            byte[] data = UtilTools.gzip(payload.getBytes());

            output = httpConn.getOutputStream();
            output.write(data);
            // Reading the input stream completes the request. For an error status
            // HttpURLConnection throws here, which lands in the catch block rather than the
            // non-2xx branch.
            input = httpConn.getInputStream();
            int code = httpConn.getResponseCode();
            if (code / 100 == 2) {
                if (debug) {
                    Log.d(TAG, "Metric report send success, code: " + code);
                }
            } else {
                if (debug) {
                    Log.e(TAG, "Failed to send Metric report, code: " + code);
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
                Log.e(TAG, "Failed to send Metric report");
            }
        } finally {
            // Each resource is closed in its own guard, so a failing close still lets the others
            // close and the connection disconnect.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    @Override
    public void flush() {
        // This is the entry point that MetricSenderBgTaskMgr.flushAll uses. It queues a flush even
        // when nothing is pending; the empty check in flushPendingData then returns early.
        flushPendingData();
    }

    public interface Callback {

        String buildUrl(String key, String id);

        String buildBody(List<MetricData> data);
    }
}
