/*
 * Uploads locally collected record files to a server, within a daily byte budget and a six-minute
 * minimum gap between passes. startReport checks both limits, then reportAllFiles lets a
 * CollectorFileManager hand over files one by one. Each non-empty file, up to the ninth, gets a
 * task on the shared thread pool that runs reportOneFile while holding the CollectorFileUtil lock.
 * reportOneFile waits a staggered delay, checks the network and the stop flag, then reads and
 * gzips the file. It sends the bytes through the NetworkRequester if one is set, otherwise by a
 * direct HTTP POST. A successful upload adds the file's size to the daily counter in shared
 * preferences and deletes the file; a failed one leaves the file for a later pass.
 */
package com.meituan.mars.android.collector.reporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.utils.CollectorFileManager;
import com.meituan.mars.android.collector.utils.CollectorFileUtil;
import com.meituan.mars.android.collector.utils.CollectorThreadPool;
import com.meituan.mars.android.collector.utils.ReporterUtils;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.utils.IOUtils;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * 负责Collector数据的上报
 */
public class CollectorReporter {

    /**
     * Name of the private SharedPreferences file that holds the start of the byte window, the
     * bytes reported in it and the last mobile-network report time.
     */
    public static final String configName = "collectorConfig";

    //每天最大上报数据量2M
    private static final long max_size = 2048 * 1024;

    private static final String reportUrl = "https://api.collector.example/locate/v2/sdk/locationreport";

    private static final String logTag = "CollectorReporter ";

    /**
     * Index given to the next scheduled file in the current pass; it sets that file's delay and
     * caps the pass at nine files, and onFinish resets it.
     */
    private int reportCount = 0;

    /**
     * Taken once when the reporter is built; if it is null, every reportOneFile call returns
     * early.
     */
    private Context context = LocationCollector.getContext();

    /**
     * True from the moment startReport begins a pass until the file manager calls onFinish, so
     * overlapping calls are ignored.
     */
    private boolean reporting = false;

    private static final String reportStartTimeKey = "ReportStartTime";

    private static final String reportedDataKey = "ReportedData";

    private static final String lastReportTimeKey = "LastReportTime";

    // 最小上报间隔为一天
    private static final long oneDayMillis = 1000L * 60 * 60 * 24;

    /**
     * Static, so the six-minute gap in isIntervalElapsed is shared by all instances in the
     * process; the zero start lets the first check pass.
     */
    static long lastCheckTime = 0L;

    /**
     * Set by stop and checked before and after the staggered sleep; nothing clears it, so a
     * stopped instance uploads nothing more.
     */
    private boolean stopped = false;

    /**
     * Runs on a pool thread under the file lock; the file is deleted only on a null read or a
     * successful upload, and every other path leaves it on disk.
     */
    private void reportOneFile(final File currentFile, final int currentIndex) {

        if (stopped) {
            LogUtils.d(logTag + "is stop");
            return;
        }

        if (context == null) {
            LogUtils.d(logTag + "currentContext is null");
            return;
        }

        if (currentFile != null) {
            try {
                LogUtils.d(logTag + "reportOneFile currentIndex " + currentIndex + " currentInfoFile " + currentFile.getAbsolutePath());
                // Staggers uploads within one pass: index 0 goes at once, index 3 sleeps 18
                // seconds and index 8 sleeps 48 seconds, all while the lock is held.
                if (currentIndex > 0) {
                    System.gc();
                    Thread.sleep(currentIndex * 6000);
                }
            } catch (Exception e) {
                LogUtils.log(getClass(), e);
            }

            // On Wi-Fi the upload goes ahead at any time; on a high-speed mobile network it is
            // allowed only once per 24 hours, and on any other network this file is skipped.
            if (!LocationUtils.isWifiConnected(context)) {
                if (LocationUtils.isHighSpeedNetworkConnected(context)) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
                    long lastTime = sharedPreferences.getLong(lastReportTimeKey, 0L);
                    if (System.currentTimeMillis() - lastTime < oneDayMillis) {
                        LogUtils.d(logTag + "ReportTime gap is not enough");
                        return;
                    }
                    // The timestamp is stored before the upload, so a mobile attempt that fails
                    // still uses up that day's slot.
                    sharedPreferences.edit().putLong(lastReportTimeKey, System.currentTimeMillis()).apply();
                    LogUtils.d(logTag + "Flow report and lastReportTime is: " + System.currentTimeMillis());

                } else {
                    LogUtils.d(logTag + "wifi or high speed network is not connected");
                    return;
                }
            }

            // Checked again because stop may have been called during the sleep above.
            if (stopped) {
                LogUtils.d(logTag + "after sleep is stop");
                return;
            }

            byte[] infoByte = null;

            try {
                infoByte = CollectorFileUtil.readFile(currentFile);
            } catch (OutOfMemoryError e) {
                System.gc();
                LogUtils.log(getClass(), e);
                return;
            } catch (Exception e) {
                LogUtils.log(getClass(), e);
                return;
            }

            // A file that reads as null is deleted rather than retried.
            if (infoByte == null) {
                LogUtils.d(logTag + "reportOneFileThread " + currentFile.getAbsolutePath() + " infoByte null delete " + currentFile.delete());
            } else {
                LogUtils.d(logTag + "reportOneFile" + " currentInfoFile " + currentFile.getAbsolutePath() + " infoByte.length " + infoByte.length);

                boolean succeed = false;

                try {
                    // If compression throws, infoByte keeps the uncompressed bytes and those are
                    // sent instead.
                    infoByte = gzipCompress(infoByte);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final NetworkRequester provider = LocationCollector.getNetworkRequester();
                // A registered NetworkRequester takes priority; any return without IOException
                // counts as success, whatever the response holds.
                if (provider != null) {
                    LogUtils.d(logTag + "collect report by retrofit");
                    try {
                        LogUtils.d(logTag + "response is:" + provider.reportCollectorRecord(infoByte));
                        succeed = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        succeed = uploadBytes(infoByte);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (succeed) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
                    long value = sharedPreferences.getLong(reportedDataKey, 0L);
                    // Adds the file's on-disk size, not the compressed payload size, and must run
                    // before the delete below, since File.length reads zero once the file is gone.
                    value += currentFile.length();
                    sharedPreferences.edit().putLong(reportedDataKey, value).apply();
                    ReporterUtils.deleteRecursively(currentFile);
                    LogUtils.d(logTag + "reportLocalFile response done");
                }
            }
        }
    }

    /**
     * gzip压缩
     *
     * @param data 压缩前的二进制数组
     * @return 压缩后的二进制数组
     * @throws IOException 读写流异常
     */
    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os);
        gzipOutputStream.write(data);
        // Close must come before toByteArray: it finishes the deflater and writes the gzip
        // trailer, without which the output is not a complete archive.
        gzipOutputStream.close();
        return os.toByteArray();
    }

    /**
     * Queues reportOneFile on the shared pool; if the pool instance is null the file is skipped
     * for this pass. The task synchronizes on the CollectorFileUtil lock, so the upload does not
     * run alongside other code holding that lock.
     */
    private void scheduleReport(final File currentFile, final int currentIndex) {
        CollectorThreadPool collectorThreadPool = CollectorThreadPool.getInstance();
        if (collectorThreadPool != null) {
            collectorThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    Object obj = CollectorFileUtil.getLock();
                    if (obj == null) {
                        LogUtils.d(logTag + "CollectorFileUtil lock null");
                    } else {
                        synchronized (obj) {
                            reportOneFile(currentFile, currentIndex);
                        }
                    }

                }
            });
        }
    }

    /**
     * Posts the bytes as an octet stream to reportUrl through the metrics wrapper and returns true
     * only on HTTP 200. Other status codes return false and exceptions propagate to the caller,
     * which treats both as failure.
     */
    private boolean uploadBytes(byte[] data) throws IOException {
        final URL url = new URL(reportUrl);
        final HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
        OutputStream outputStream = null;
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setConnectTimeout(5000);
            connection.connect();

            final InputStream inputStream = new ByteArrayInputStream(data);
            outputStream = connection.getOutputStream();

            IOUtils.copyStream(inputStream, outputStream);
            outputStream.close();


            // getResponseCode completes the request; the body is read only so it can be logged.
            if (connection.getResponseCode() == 200) {
                final InputStream inputStream1 = connection.getInputStream();
                final String responseString = IOUtils.readToString(inputStream1);
                inputStream1.close();
                LogUtils.d("collector upload response:" + responseString);

                return true;
            }
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            // The finally block also runs after a return, so the connection is released on
            // success, failure and exception.
            connection.disconnect();
        }
    }


    /**
     * Returns true at most once per six minutes and records the time only when it does, so a false
     * answer does not push the next allowed time back.
     */
    private boolean isIntervalElapsed() {

        boolean flag = false;

        long currentCheckTime = System.currentTimeMillis();
        long interval = 1000 * 60 * 6L;

        // A last check in the future, as after the clock is set back, also passes, so the gate
        // cannot stay closed.
        if (lastCheckTime > currentCheckTime) {
            flag = true;
        }

        // Example: last check at 1,000,000 ms and now 1,400,000 ms; the gap of 400,000 exceeds
        // 360,000, so the pass is allowed.
        if (currentCheckTime - lastCheckTime > interval) {
            flag = true;
        }

        if (flag) {
            lastCheckTime = currentCheckTime;
        }

        LogUtils.d(logTag + "currentTime " + currentCheckTime + "lastTime " + lastCheckTime);

        return flag;
    }

    /**
     * Tracks bytes reported in a window that starts at the stored reportStartTimeKey; true means
     * at least 2,097,152 bytes have gone out in the current window.
     */
    private boolean isReportLimitReached() {

        final SharedPreferences sharedPreferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        final long currentTime = System.currentTimeMillis();
        long haveReportData = sharedPreferences.getLong(reportedDataKey, 0L);
        final long lastStartTime = sharedPreferences.getLong(reportStartTimeKey, 0L);

        boolean reachReportMax = false;

        // The window restarts and the counter is zeroed when the clock is at or before the stored
        // start, or when 26 hours or more have passed; a missing start of 0 restarts it on first
        // use.
        if (currentTime <= lastStartTime
                || (currentTime > lastStartTime && (currentTime - lastStartTime) >= 1000L * 60 * 60 * 26)) {

            sharedPreferences.edit().putLong(reportStartTimeKey, currentTime).apply();
            sharedPreferences.edit().putLong(reportedDataKey, 0L).apply();
            haveReportData = 0;
        }

        // Example: 2,000,000 bytes reported gives false and allows one more pass; the check is
        // made only once per pass, so that pass can take the total past the limit.
        if (haveReportData < max_size) {
            reachReportMax = false;
        } else {
            reachReportMax = true;
        }

        LogUtils.d(logTag + "currentTime " + currentTime + " lastStartTime " + lastStartTime + " haveReportData " + haveReportData);

        return reachReportMax;
    }

    /**
     * The file manager drives the pass: it calls onFile for each record file and onFinish to close
     * the pass, which clears the count and the reporting flag.
     */
    private void reportAllFiles() {
        final CollectorFileManager collectorFileManager = new CollectorFileManager();
        collectorFileManager.setListener(new CollectorFileManager.RecordFileListener() {
            @Override
            public void onFile(File currentFile) {
                if (currentFile == null) {
                    LogUtils.d(logTag + "onHaveFile currentFile null");
                } else {
                    if (currentFile.exists()) {
                        // Empty files are skipped and left on disk.
                        if (currentFile.length() <= 0) {
                            LogUtils.d(logTag + "onHaveFile " + currentFile.getAbsolutePath() + " length " + currentFile.length());
                        } else {
                            int reportNum = 9;
                            // Only the first nine non-empty files of a pass are scheduled (indices
                            // 0 to 8); later ones wait for another pass.
                            if (reportCount >= reportNum) {
                                LogUtils.d(logTag + "onHaveFile reportNum >= " + reportNum + " " + reportCount);
                            } else {
                                scheduleReport(currentFile, reportCount++);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                reportCount = 0;
                reporting = false;
            }
        });
        // reporting stays true until onFinish runs; if it never fires, startReport ignores every
        // later call.
        collectorFileManager.start();
    }

    /**
     * Blocks only uploads whose tasks have not yet passed the stop checks; an upload already under
     * way is not interrupted.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * The byte limit is checked first so that a full budget does not use up the six-minute gap,
     * since isIntervalElapsed updates lastCheckTime whenever it returns true.
     */
    public void startReport() {
        if (reporting) {
            LogUtils.d(logTag + "is reporting");
        } else {
            if (isReportLimitReached()) {
                LogUtils.d(logTag + "is reachReportMax");
                return;
            } else if (!isIntervalElapsed()) {
                LogUtils.d(logTag + "is not TimeOut");
                return;
            }
            reporting = true;
            reportAllFiles();
        }
    }
}
