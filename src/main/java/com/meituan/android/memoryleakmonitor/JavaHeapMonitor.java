/*
 * Samples the Java heap on each checkHeapUsage call. Once usage has exceeded a fixed byte limit on
 * four consecutive calls, it queues dumpAndUpload on the LocalExecutor thread, at most once per
 * five minutes. Off Wi-Fi, dumpAndUpload only logs memory statistics. On Wi-Fi, a forked child
 * writes an hprof file, and the parent compresses and uploads it; on success the parent wraps it
 * in a HeapInfo that can be passed to MemoryLeakMonitor.reportLeak.
 */
package com.meituan.android.memoryleakmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.support.annotation.Keep;

import com.meituan.android.nativeleak.FileUploader;
import com.meituan.android.processfork.ProcessExecutor;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class JavaHeapMonitor {

    /**
     * Percentages that computeUsageThreshold returns per heap tier. These and the tier sizes must
     * stay declared above usageThreshold, because static fields initialize in order and a later
     * one would still read zero.
     */
    public static float usageRatioLarge = 80f;
    public static float usageRatioMedium = 85f;
    public static float usageRatioSmall = 90f;

    public static int heapTierLarge = 510;
    public static int heapTierMedium = 250;
    public static int heapTierSmall = 128;

    /**
     * Evaluated once when the class loads, so later writes to the public ratio or tier fields do
     * not change it.
     */
    private static final float usageThreshold = computeUsageThreshold();


    /**
     * Consecutive checkHeapUsage calls above heapUsedLimit; any call at or below the limit resets
     * it, and so does queuing a dump.
     */
    private static int overThresholdCount = 0;
    /**
     * 200 MiB, i.e. 209,715,200 bytes of used heap.
     */
    private static long heapUsedLimit = 200 * 1024 * 1024L;
    private static long lastDumpTime;

    public static void checkHeapUsage() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Used heap is the allocated heap minus its free part: 300 MB total with 80 MB free gives
        // 220 MB, which is over the 200 MiB limit.
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        if (usedMemory > heapUsedLimit) {
            Log.debug("Heap  used " + usedMemory + "");
            overThresholdCount += 1;
        } else {
            overThresholdCount = 0;
        }

        // dump at most once every five minutes, after more than three checks over the limit in a row
        final long now = SystemClock.elapsedRealtime();
        if (overThresholdCount > 3 &&
                (lastDumpTime == 0 || now - lastDumpTime >= 5 * 60 * 1L * 1000)) {
            LocalExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dumpAndUpload(maxMemory, usedMemory, true);
                }
            });
            // Time and counter are updated when the task is queued, not when the dump ends, so a
            // slow or failed dump still holds off the next one for five minutes.
            lastDumpTime = now;
            overThresholdCount = 0;
        }
    }

    /**
     * With a 256 MB maxMemory, mem is 256, below 510 but at least 250, so 85 is returned; a heap
     * under 128 MB falls back to the large-tier ratio.
     */
    public static float computeUsageThreshold() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        int mem = (int) (maxMemory / (1024 * 1024));
        Log.debug("max mem " + mem);
        if (mem >= heapTierLarge) {
            return usageRatioLarge;
        }
        if (mem >= heapTierMedium) {
            return usageRatioMedium;
        }
        if (mem >= heapTierSmall) {
            return usageRatioSmall;
        }
        return usageRatioLarge;
    }


    public static void dumpAndUpload(final long maxMemory, final long usedMemory, final boolean notifyLeakHandler) {
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo.getMemoryStats exists only from API level 23, so older devices log just
        // the heap figures in kB.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.info("Java Memory max: " + maxMemory / 1024 + " used: " + usedMemory / 1024 + " memoryInfo: " + new JSONObject(memoryInfo.getMemoryStats()));
        } else {
            Log.info("Java Memory max: " + maxMemory / 1024 + " used: " + usedMemory / 1024);
        }

        // Returns before the dump file is created, so off Wi-Fi no dump is written at all.
        if (!isWifiConnected(MemoryLeakMonitor.getInstance().getContext())) {
            Log.info("network is not wifi, don't upload");
            return;
        }

        final HeapInfo heapInfo = new HeapInfo(maxMemory, usedMemory, memoryInfo);
        final File hprofFile = ActivityRefWatcher.createHeapDumpFile();

        // the heap is dumped in the child process; the parent compresses and uploads the result
        ProcessExecutor.getInstance().forkProcess(new ProcessExecutor.IExecutor() {
            @Override
            public void onChildProcess() {
                try {
                    Log.info("childProcess DumpHprof start");
                    Debug.dumpHprofData(hprofFile.getAbsolutePath());
                    Log.info("childProcessDumpHprof finish");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onParentProcess(int processId) {
                // A missing or zero-length file means the child wrote nothing usable, so the
                // parent stops before compressing.
                if (!hprofFile.exists() || hprofFile.length() <= 0) {
                    Log.debug("dumpHprof file empty");
                    return;
                }
                final File file = new File(hprofFile.getAbsolutePath() + ".zip");
                // If compression fails, nothing is uploaded and the raw dump is kept.
                if (!FileUploader.compress(hprofFile.getAbsolutePath(), file.getAbsolutePath())) {
                    Log.info("dumpHprof compress failed");
                    return;
                }
                Log.info("dumpHprof upload start");

                UploadManager.init(MemoryLeakMonitor.getInstance().getContext());
                UploadManager.getInstance().upload(file, new MssCompletedCallback() {
                    @Override
                    public void onCompleted() {
                        // The link is the fixed bucket prefix plus the archive's file name, set
                        // only after a successful upload.
                        heapInfo.Url = "https://objects.example/v1/mss_BUCKET_PLACEHOLDER/simple-perf/" + file.getName();
                        Log.info("dumpHprof upload success " + heapInfo.Url);
                        if (notifyLeakHandler) {
                            MemoryLeakMonitor.getInstance().reportLeak(heapInfo);
                        }
                        // The archive is deleted only here, so when onError runs it stays on disk.
                        FileUtils.deleteFile(file.getAbsolutePath());
                    }

                    @Override
                    public void onError() {
                        Log.debug("dumpHprof upload failed");
                    }
                });
                // The raw dump is deleted after the upload call returns, whatever the outcome,
                // since only the archive is uploaded.
                FileUtils.deleteFile(hprofFile.getAbsolutePath());
            }
        }, true);
    }

    @SuppressLint("MissingPermission")
    private static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager == null ? null :
                    connectivityManager.getActiveNetworkInfo();
            return (wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    && (wifiNetworkInfo.isConnected());
        } catch (Throwable e) {
            // Any failure, a missing network-state permission included, counts as not on Wi-Fi, so
            // nothing is uploaded.
            return false;
        }
    }

    @Keep
    static class HeapInfo extends LeakInfo {
        long max;
        long used;
        Debug.MemoryInfo memoryInfo;
        String page;
        /**
         * Null until the upload completes, so getLog prints "null" for the link before then.
         */
        String Url;


        public HeapInfo(long max, long used, Debug.MemoryInfo memoryInfo) {
            this.max = max;
            this.used = used;
            this.memoryInfo = memoryInfo;
            this.page = MemoryLeakMonitor.currentActivityName;
        }

        @Override
        public String getLastPage() {
            return page;
        }

        @Override
        public String getLeakType() {
            return LeakInfo.TYPE_JAVA_HEAP;
        }

        @Override
        public String getLog() {
            StringBuilder sb = new StringBuilder(page);
            sb.append("\n").append("\n").append("内存信息（单位：kB）: ")
                    .append("\nmaxMemory: ").append(max / 1024).append(", usedMemory: ").append(used / 1024).append("\n");
            if (Build.VERSION.SDK_INT >= 23) {
                sb.append("Debug.MemoryInfo：")
                        .append(GSON.toJson(memoryInfo.getMemoryStats()));
            }
            sb.append("\n内存镜像下载链接：").append(Url);
            return sb.toString();
        }

        @Override
        public String getMessage() {
            return page;
        }
    }

}
