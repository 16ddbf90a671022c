/*
 * Collects host-to-IP resolution records, filters them by sampling and by a per-host time window,
 * and uploads them in batches over HTTP. addRecordWithTag turns each accepted record into one
 * line, queues it under pendingLock and calls schedulePendingSend. That method posts a single
 * delayed task on the main looper, and the task moves the queued lines into a SendThread that runs
 * on a shared executor. SendThread joins the batch into newline-separated text, and sendReport
 * POSTs it as a form-encoded content field. pendingReports, lastReportTimes and sendScheduled are
 * shared between callers and the main thread, and they are only touched while pendingLock is held.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DNSMonitorService {
    private static final String logTag = "DNSMonitorService";
    /**
     * Copied once from BaseMonitorService when the class loads; every Log call here is gated on
     * it.
     */
    static boolean debug = BaseMonitorService.DEBUG;
    private static DNSMonitorService instance;

    /**
     * Because the queue is unbounded, the pool never grows past its one core thread, so uploads
     * run one at a time in the order they were submitted.
     */
    private static Executor sendExecutor = new ThreadPoolExecutor(1, 2, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Default per-host window of 300000 ms, which is five minutes.
     */
    private static final int defaultIntervalMs = 5 * 60 * 1000;
    /**
     * Records added during this 60000 ms delay join the same batch.
     */
    private static final int sendDelayMs = 60 * 1000;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int dedupIntervalMs = defaultIntervalMs;
    /**
     * True while a delayed send task is posted; it stops a second task from being posted for the
     * same batch.
     */
    private boolean sendScheduled;
    /**
     * Time of the last accepted record for each host, in epoch ms; rejected records don't update
     * it.
     */
    private HashMap<String, Long> lastReportTimes = new HashMap<String, Long>();
    private List<String> pendingReports = new LinkedList<String>();
    private final Object pendingLock = new Object();
    private final Random random = new Random();
    /**
     * Percentage of records to keep, compared against a random draw in 0..99.
     */
    private int sampleRate = 0;
    private Context context;
    private int mode;

    /**
     * Only context and mode are stored.
     */
    private DNSMonitorService(Context context, String dnsSegment, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Synchronized so two first calls can't create two instances; later calls return the existing
     * one and ignore their arguments.
     */
    public static synchronized DNSMonitorService getInstance(Context content, int mode, String logTag) {
        if (instance == null) {
            instance = new DNSMonitorService(content, logTag, mode);
        }
        return instance;
    }

    /**
     * Upload job for one drained batch; it owns a copy taken from pendingReports, so records
     * queued later don't reach it.
     */
    private class SendThread implements Runnable {
        private List<String> records;

        public SendThread(List<String> records) {
            this.records = records;
        }

        @Override
        public void run() {
            // Every record is followed by a newline, including the last, so two records give
            // "r1\nr2\n"; a null or empty list yields an empty string.
            StringBuilder builder = new StringBuilder();
            if (records != null && !records.isEmpty()) {
                for (String record : records) {
                    builder.append(record).append("\n");
                }
            }
            String str = builder.toString();
            sendReport(str);
        }
    }

    /**
     * Posts the text to CatConfig's DNS URL with "v=3" appended. Every failure, including an
     * Error, is caught and only logged in debug mode, so a failed batch is dropped and not
     * retried.
     */
    private void sendReport(String str) {
        String url = new StringBuilder(CatConfig.getDnsUrl()).append("v=3").toString();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL reportUrl = new URL(url);
            if (debug) {
                Log.d(logTag, "DNS URL : " + reportUrl);
            }
            connection = (HttpURLConnection) HttpURLWrapper.wrap(reportUrl.openConnection());
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            outputStream = connection.getOutputStream();
            // Encoding keeps tabs and newlines intact in the form body; an empty batch encodes to
            // an empty string, and then no body is written.
            String params = URLEncoder.encode(str);
            StringBuilder builder = new StringBuilder();
            builder.append("&").append("content").append('=').append(params);

            if (!TextUtils.isEmpty(params)) {
                outputStream.write(builder.toString().getBytes());
            }

            inputStream = connection.getInputStream();

            // Any 2xx status counts as success, e.g. 204 / 100 == 2.
            boolean success = connection.getResponseCode() / 100 == 2;
            if (success) {
                if (debug) {
                    Log.d(logTag, "DNS report send success");
                }
            } else if (debug) {
                Log.e(logTag, "Failed to send DNS report");
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(logTag, "Failed to send DNS report " + e);
            }
        } catch (Error e) {
            if (debug) {
                Log.e(logTag, "Failed to send DNS report " + e);
            }
        } finally {
            // Each close has its own try, so a failure closing one stream doesn't skip the other
            // or the disconnect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Callers must hold pendingLock, as addRecordWithTag does, because this method reads and sets
     * sendScheduled.
     */
    private void schedulePendingSend() {
        if (!sendScheduled) {
            sendScheduled = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Draining under the lock means a record added at the same time either joins
                    // this batch or waits for the next task.
                    synchronized (pendingLock) {
                        if (!pendingReports.isEmpty()) {
                            List<String> toSend = new LinkedList<String>();
                            toSend.addAll(pendingReports);
                            pendingReports.clear();
                            Runnable job = new SendThread(toSend);
                            sendExecutor.execute(job);
                            // The flag is cleared only after draining, so the next accepted record
                            // posts a fresh delayed task.
                            sendScheduled = false;
                        }
                    }
                }
            };

            mainHandler.postDelayed(runnable, sendDelayMs);
        }
    }

    public void setSampleRate(int rate) {
        this.sampleRate = rate;
    }

    public void addRecord(String host, List<String> ips) {
        addRecordWithTag(host, ips, null);
    }

    public void addRecordWithTag(String host, List<String> ips, String type) {
        // a sample rate of 0 lets every record through
        if (sampleRate != 0 && random.nextInt(100) >= sampleRate) {
            return;
        }

        synchronized (pendingLock) {
            // A record with an empty host or no IPs is dropped silently.
            if (!TextUtils.isEmpty(host) && ips != null && !ips.isEmpty()) {
                if (lastReportTimes.containsKey(host)) {
                    long lastReport = lastReportTimes.get(host);
                    long nextReport = lastReport + dedupIntervalMs;
                    // With the default window, a host accepted at time t is rejected until
                    // t+300000 ms; the first record at or after that time is accepted.
                    if (nextReport > System.currentTimeMillis()) {
                        return;
                    }
                }

                lastReportTimes.put(host, System.currentTimeMillis());
                StringBuilder builder = new StringBuilder();
                // A line is the host, a tab, the comma-separated IPs, then a tab and the type if
                // one is given, so host "a" with IPs "1" and "2" and type "x" gives "a\t1,2\tx".
                builder.append(host).append("\t");
                for (int i = 0; i < ips.size(); i++) {
                    builder.append(ips.get(i));
                    if (i < ips.size() - 1) {
                        builder.append(",");
                    }
                }
                if (!TextUtils.isEmpty(type)) {
                    builder.append("\t").append(type);
                }
                String record = builder.toString();
                pendingReports.add(record);
                schedulePendingSend();
            }
        }
    }

    /**
     * Zero or negative values are ignored and the current window is kept; a new value applies to
     * later checks for every host.
     */
    public void setDedupIntervalMs(int ms) {
        if (ms > 0) {
            this.dedupIntervalMs = ms;
        }
    }

}
