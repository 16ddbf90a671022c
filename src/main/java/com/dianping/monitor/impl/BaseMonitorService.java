/*
 * Turns each pv call into a CatModel record and queues it per instance. A record is dropped by
 * sampling or when its command is empty. The first queued record arms a 15-second timer on the
 * main looper, and the 50th flushes at once. flush stamps every queued record with the app id and
 * the current union id, takes out those that are ready, and hands them to one shared send thread.
 * That thread posts them as one form-encoded batch. uploadCrashLog uses the same thread and post
 * helper for single logs.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.monitor.MonitorService;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The CAT monitor of one app id: each pv becomes a tab-separated record (CatModel); records are
 * sent in batches, 15 s after the first one waits or at once when 50 wait, as soon as the
 * subclass knows the device's union id.
 */
public abstract class BaseMonitorService implements MonitorService {
    private static final String TAG = "BaseMonitorService";
    public static boolean DEBUG = false;

    private static final int FORMAT_VERSION = 4;
    private static final int BATCH_SIZE = 50;
    private static final long FLUSH_DELAY_MILLIS = 15 * 1000;
    /**
     * Static, so every monitor instance shares this one thread; batch and crash-log posts run one
     * at a time, in the order they were handed in.
     */
    private static final Executor sendExecutor = Executors.newSingleThreadExecutor();

    protected final Context context;
    protected final int appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Object lock = new Object();
    /**
     * Guarded by lock, like flushScheduled; records wait here until a flush finds them
     * upload-ready.
     */
    private final List<CatModel> pending = new ArrayList<>();
    /**
     * True while a flushTask post is waiting, so each instance has at most one timer armed at a
     * time.
     */
    private boolean flushScheduled;
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public BaseMonitorService(Context context, int appId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
    }

    /** The device's union id; records wait while it is empty. */
    protected abstract String getUnionid();

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        // The shorter pv forms all funnel into the full pv4 with a rate of 100, which keeps every
        // record, and with null for the fields they lack.
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null, null, 100);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, 100);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, 100);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int samplingRate) {
        record(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, 0, ip, extend, samplingRate, null);
    }

    @Override
    public void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime,
                      int retryCount, String ip, String extend, int samplingRate, String traceInfo, String pageName, String module,
                      HashMap<String, String> tags, HashMap<String, String> extras, String pageUrl, String sessionId) {
        // Of pvCat's extra arguments, only retryCount and traceInfo reach the record.
        record(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, retryCount, ip, extend, samplingRate, traceInfo);
    }

    /**
     * A record is kept with a chance of samplingRate percent (100 or more keeps all); an empty
     * command is dropped.
     */
    private void record(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                        int responseTime, int retryCount, String ip, String extend, int samplingRate, String traceInfo) {
        // With samplingRate 30, nextInt(100) yields 0..99 and only 0..29 pass, so 30 of 100 draws
        // are kept; a rate of 0 or below drops every record.
        if (TextUtils.isEmpty(command) || (samplingRate < 100 && random.nextInt(100) >= samplingRate)) {
            return;
        }
        CatModel model = new CatModel();
        model.formatVersion = FORMAT_VERSION;
        // A time of 0 or below means the record is stamped with the current time.
        model.timestamp = time > 0 ? time : System.currentTimeMillis();
        model.pageType = network;
        model.moduleId = tunnel;
        model.resultCode = code;
        model.url = command;
        model.durationMillis = responseTime;
        model.requestSize = requestBytes;
        model.responseSize = responseBytes;
        model.retryCount = retryCount;
        model.isRetry = retryCount > 0;
        model.errorMessage = ip;
        model.traceInfo = traceInfo;
        model.extraData = extend;
        // Marks records that went through a rate below 100 and so stand for more calls than were
        // recorded.
        model.isSampled = samplingRate < 100;
        boolean sendNow;
        synchronized (lock) {
            pending.add(model);
            // The size is checked under the lock, but flush is called only after the lock is
            // released; flush takes the lock itself.
            sendNow = pending.size() >= BATCH_SIZE;
            // Only the first record after a flush arms the timer; later ones ride on it until it
            // fires or the batch fills.
            if (!sendNow && !flushScheduled) {
                flushScheduled = true;
                handler.postDelayed(flushTask, FLUSH_DELAY_MILLIS);
            }
        }
        if (sendNow) {
            flush();
        }
    }

    @Override
    public void flush() {
        // The union id is read once per flush, outside the lock, and the same info object is set
        // on every queued record.
        final CatUploadInfo info = new CatUploadInfo(appId, getUnionid());
        final List<CatModel> batch = new ArrayList<>();
        synchronized (lock) {
            // Whatever called flush, the armed timer is cancelled, because this flush covers the
            // records it would have sent.
            handler.removeCallbacks(flushTask);
            flushScheduled = false;
            for (CatModel model : pending) {
                model.uploadInfo = info;
                // Records that are not ready stay queued and are looked at again on the next
                // flush. No timer is armed for them here.
                if (model.isUploadReady()) {
                    batch.add(model);
                }
            }
            pending.removeAll(batch);
        }
        // The network post runs on the send thread, so a flush called from the main-looper timer
        // never blocks that thread.
        if (!batch.isEmpty()) {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    send(info, batch);
                }
            });
        }
    }

    /**
     * Each record becomes one line. For two records the content is "r1\nr2\n", and the whole text
     * is URL-encoded as the content form field.
     */
    private void send(CatUploadInfo info, List<CatModel> batch) {
        try {
            StringBuilder content = new StringBuilder();
            for (CatModel model : batch) {
                content.append(CatModel.serialize(model)).append('\n');
            }
            String url = CatConfig.getCommandBatchUrl() + "v=" + FORMAT_VERSION + "&p=" + info.appId
                    + "&unionId=" + URLEncoder.encode(info.unionId, "UTF-8");
            int code = post(url, "content=" + URLEncoder.encode(content.toString(), "UTF-8"));
            if (DEBUG) {
                Log.d(TAG, "sent " + batch.size() + " records: " + code);
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Failed to send records " + e);
            }
        }
    }

    /**
     * Sends one log of this app and device (a Dart error, a frame rate detail ...) under its
     * category to the CAT crash log address, on the send thread; an empty log is not sent.
     */
    public void uploadCrashLog(final long time, final String category, final String tag, final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The union id is read on the calling thread. Unlike batched records, a crash log does not
        // wait for it: a null id is sent as an empty value.
        final CatUploadInfo info = new CatUploadInfo(appId, getUnionid());
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null category, tag or union id become empty values, so URLEncoder never sees
                    // null here.
                    String form = "p=" + info.appId
                            + "&unionId=" + URLEncoder.encode(info.unionId == null ? "" : info.unionId, "UTF-8")
                            + "&time=" + (time > 0 ? time : System.currentTimeMillis())
                            + "&category=" + URLEncoder.encode(category == null ? "" : category, "UTF-8")
                            + "&tag=" + URLEncoder.encode(tag == null ? "" : tag, "UTF-8")
                            + "&content=" + URLEncoder.encode(content, "UTF-8");
                    int code = post(CatConfig.getCrashUrl(), form);
                    if (DEBUG) {
                        Log.d(TAG, "sent crash log " + category + ": " + code);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, "Failed to send crash log " + e);
                    }
                }
            }
        });
    }

    /**
     * Posts one form body with 10-second connect and read timeouts and returns only the status
     * code; the response body is not read.
     */
    private static int post(String url, String form) throws Exception {
        HttpURLConnection connection = null;
        try {
            // The connection goes through HttpURLWrapper.wrap before it is used.
            connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public String getCommand(String url) {
        // A URL with host h and path /p yields "h/p", with scheme and query dropped. Input that is
        // empty or has no host, such as a plain command name, is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return url;
        }
        return uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
    }
}
