/*
 * Tracks destroyed Activities through weak references and decides when they count as leaked.
 * onActivityDestroyed registers each Activity. Each checkLeaks call prunes collected references,
 * counts a survival for each live one, and collects Activities that survived enough checks and
 * were not reported before. Leaks are analysed on LocalExecutor: a forked child process writes an
 * hprof dump, and the parent passes the file and leak keys to AnalyzeService, then starts a
 * five-minute cool-down shared by the checkLeaks and LeakWatcher paths.
 */
package com.meituan.android.memoryleakmonitor;

import android.app.Activity;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.memoryleakmonitor.analyzer.KeyedWeakReference;
import com.meituan.android.processfork.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ActivityRefWatcher {
    private final static String HPROF_SUFFIX = ".hprof";
    /**
     * Set lazily from the app cache dir by createHeapDumpFile and reused for every later dump.
     */
    private static String dumpDirPath;
    //根据activity destroy 收集到的弱引用列表
    private final List<KeyedWeakReference> activityRefs = new CopyOnWriteArrayList<>();
    // 存放结束生命周期的Activity 的引用队列
    private final ReferenceQueue<Object> refQueue = new ReferenceQueue<>();
    /**
     * Hash codes of Activities already turned into a LeakInfo, so a still-reachable Activity is
     * queued only once; different Activities with equal hash codes share one entry.
     */
    private final Map<Integer, Boolean> reportedHashes = new ConcurrentHashMap<>(32);
    private static final ActivityRefWatcher instance = new ActivityRefWatcher();
    /**
     * elapsedRealtime when the last analysis was handed off; 0 makes isAnalyzeCoolingDown treat
     * the cool-down as expired.
     */
    private long lastAnalyzeTime;
    //最近是否已启动过分析
    private boolean analyzing = false;

    private ActivityRefWatcher() {

    }

    static ActivityRefWatcher getInstance() {
        return instance;
    }

    private void watchActivity(Activity activity) {
        // Pruning first stops the list from keeping references whose Activity was already
        // collected.
        removeClearedRefs();
        String key = UUID.randomUUID().toString();
        KeyedWeakReference reference = new KeyedWeakReference(activity, key,
                activity.getClass().getName(), SystemClock.uptimeMillis(), refQueue);
        activityRefs.add(reference);
        reference.setRetainedUptimeMillis(SystemClock.uptimeMillis());
    }

    //移除已经被回收的引用
    private void removeClearedRefs() {
        KeyedWeakReference ref;
        // refQueue only yields references whose Activity was collected, because every
        // KeyedWeakReference here is built with it.
        while ((ref = (KeyedWeakReference) refQueue.poll()) != null) {
            activityRefs.remove(ref);
        }
    }

    //移除dump开始时间之前的引用
    private void removeWatchedBefore(long heapDumpUptimeMillis) {
        // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed;
        // references watched at or before the dump start are dropped.
        for (KeyedWeakReference ref : activityRefs) {
            if (ref.getWatchUptimeMillis() <= heapDumpUptimeMillis) {
                activityRefs.remove(ref);
            }
        }
    }

    //判断是否需要dump分析
    void checkLeaks() {
        removeClearedRefs();
        // Computed once, so every reference in this pass sees the same cool-down answer.
        boolean analyzeCoolingDown = isAnalyzeCoolingDown();

        List<LeakInfo> leakInfos = new ArrayList<>();
        for (KeyedWeakReference ref : activityRefs) {
            Activity activity = (Activity) ref.get();
            if (activity == null) {
                continue;
            }
            // Counted for every live reference, even during cool-down or after reporting, so it
            // equals the number of checks the Activity survived.
            ref.setAfterGcCount(ref.getAfterGcCount() + 1);
            int hashCode = activity.hashCode();
            if (reportedHashes.containsKey(hashCode)) {
                continue;
            }
            // A non-positive minGcCount is clamped to 0, making every live Activity eligible at
            // once; with minGcCount 2, an Activity qualifies on the second check that finds it
            // alive.
            int gcCount = MemoryLeakMonitor.getInstance().getConfig().minGcCount;
            if (gcCount <= 0) {
                gcCount = 0;
            }
            // During cool-down nothing is marked reported, so these Activities can qualify once
            // the cool-down ends.
            if (ref.getAfterGcCount() >= gcCount && !analyzeCoolingDown) {
                LeakInfo leakInfo = new LeakInfo(ref.getKey(), ref.getDescription(), "");
                leakInfos.add(leakInfo);
                reportedHashes.put(hashCode, true);
            }
        }


        MemoryLeakMonitorConfig config = MemoryLeakMonitor.getInstance().getConfig();

        // With dumping disabled, qualifying Activities are still marked in reportedHashes, but no
        // analysis or report starts here.
        if (!leakInfos.isEmpty() && config.enableDumpHprof) {
            analyzeInBackground(leakInfos);
        }
    }

    private void dumpAndAnalyze(List<LeakInfo> leakInfos) {
        Log.d("childProcessDump leak size " + leakInfos.size());
        // The file is named before forking, so the child and parent callbacks use the same path.
        File hprofFile = createHeapDumpFile();
        final long dumpStartTime = SystemClock.uptimeMillis();
        // Overrides the value set just before in analyzeInBackground with the moment this dump
        // starts.
        KeyedWeakReference.setHeapDumpUptimeMillis(dumpStartTime);
        ProcessExecutor.getInstance().forkProcess(new ProcessExecutor.IExecutor() {
            @Override
            public void onChildProcess() {
                // The child only writes the heap dump; an IOException is printed and nothing else
                // happens in the child.
                try {
                    Log.i("childProcess DumpHprof start");
                    Debug.dumpHprofData(hprofFile.getAbsolutePath());
                    Log.i("childProcessDumpHprof finish");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onParentProcess(int childProcess) {
                // A missing or empty file ends here, so no analysis starts and no cool-down
                // begins.
                if (!hprofFile.exists() || hprofFile.length() <= 0) {
                    Log.d("dumpHprof file empty");
                    return;
                }
                // Dropping references watched up to the dump start keeps checkLeaks from queuing
                // them again.
                removeWatchedBefore(dumpStartTime);
                ArrayList<String> leakKeys = new ArrayList<>();
                ArrayList<String> leakObjs = new ArrayList<>();
                for (LeakInfo leakInfo : leakInfos) {
                    leakKeys.add(leakInfo.getLeakKey());
                    leakObjs.add(leakInfo.getLeakObj());
                }
                // analyzeWithBuild selects the variant that also passes config.buildInfo.
                if (MemoryLeakMonitor.getInstance().getConfig().analyzeWithBuild) {
                    AnalyzeService.startHeapAnalysisWithBuild(MemoryLeakMonitor.getInstance().getContext(), hprofFile.getAbsolutePath(),
                            leakKeys, leakObjs, MemoryLeakMonitor.getInstance().getConfig().buildInfo);
                } else {
                    AnalyzeService.startHeapAnalysis(MemoryLeakMonitor.getInstance().getContext(), hprofFile.getAbsolutePath(),
                            leakKeys, leakObjs);
                }
                // The cool-down starts only after a successful hand-off; see isAnalyzeCoolingDown.
                lastAnalyzeTime = SystemClock.elapsedRealtime();
                analyzing = true;
            }
        }, true);
    }

    static File createHeapDumpFile() {
        if (TextUtils.isEmpty(dumpDirPath)) {
            dumpDirPath = MemoryLeakMonitor.getInstance().getContext().getCacheDir().getAbsolutePath()
                    + File.separator + "leakmonitor";
        }
        File dumpDir = new File(dumpDirPath);
        ensureDirWritable(dumpDir);
        // Produces e.g. "<cacheDir>/leakmonitor/java-heap_<currentTimeMillis>.hprof".
        return new File(dumpDir, "java-heap" + "_" + System.currentTimeMillis() + HPROF_SUFFIX);
    }

    private static boolean ensureDirWritable(File dir) {
        // True when the directory exists, whether just created or already there, and is writable.
        return (dir.mkdirs() || dir.exists()) && dir.canWrite();
    }

    /**
     * Groups live watched Activities by class name, e.g. two live MainActivity instances give a
     * count of 2; it includes Activities not yet past minGcCount.
     */
    Map<String, Integer> countLeakedActivities() {
        Map<String, Integer> leakingActivities = new HashMap<>(activityRefs.size());
        for (KeyedWeakReference ref : activityRefs) {
            Activity activity = (Activity) ref.get();
            if (activity == null) {
                continue;
            }
            String className = ref.getDescription();
            Integer count = leakingActivities.get(className);
            if (count == null) {
                count = 0;
            }
            leakingActivities.put(className, count + 1);
        }
        return leakingActivities;
    }

    /**
     * Every destroyed Activity enters the weak list used by checkLeaks; LeakWatcher is an extra
     * path enabled by config.
     */
    public void onActivityDestroyed(final Activity activity) {
        Log.d("ActivityRefWatcher " + activity.getClass().getName() + " onActivityDestroyed");
        watchActivity(activity);
        final MemoryLeakMonitorConfig config = MemoryLeakMonitor.getInstance().getConfig();
        if (config.enableLeakWatcher) {
            LeakWatcher.getInstance().watch(activity, new LeakWatcher.OnLeakListener() {
                @Override
                public void onLeakFound(LeakInfo leakInfo) {
                    // During cool-down or with dumping disabled, the leak is reported directly
                    // without a heap dump.
                    if (config.enableDumpHprof && !isAnalyzeCoolingDown()) {
                        analyzeInBackground(Collections.singletonList(leakInfo));
                    } else {
                        reportLeak(leakInfo);
                    }
                }
            });
        }
    }

    private void analyzeInBackground(final List<LeakInfo> leakInfos) {
        Log.d("ActivityRefWatcher start dumpHprofAndAnalyze");
        // The dump and analysis run on LocalExecutor rather than the caller's thread.
        LocalExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KeyedWeakReference.setHeapDumpUptimeMillis(SystemClock.uptimeMillis());
                dumpAndAnalyze(leakInfos);
            }
        });
    }

    /**
     * Example: analysis handed off at 1,000,000 ms elapsed; a call at 1,200,000 returns true, and
     * a call at 1,300,000 clears both fields and returns false.
     */
    private boolean isAnalyzeCoolingDown() {
        if (analyzing) {
            //5分钟后重置状态
            long currentTime = SystemClock.elapsedRealtime();
            if ((lastAnalyzeTime == 0 || currentTime - lastAnalyzeTime >= 300000)) {
                analyzing = false;
                lastAnalyzeTime = 0;
            }
        }
        return analyzing;
    }

    /**
     * Clears only the flag, so the next qualifying leak can start a dump at once.
     */
    public void resetAnalyzeState() {
        analyzing = false;
    }

    public void reportLeak(final LeakInfo leakInfo) {
        Log.d("ActivityRefWatcher start reportLeak");
        System.out.println("LeakWatcher reference " + leakInfo.getLeakObj() + " leak");
        // The actual report through MemoryLeakMonitor is made on the main thread.
        LocalExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                MemoryLeakMonitor.getInstance().reportLeak(leakInfo);
            }
        });
    }


}
