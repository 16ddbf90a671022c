/*
 * Process-wide singleton that starts the leak-monitoring parts once from init, according to a
 * config, and tracks activity lifecycle for the rest of the package. Its lifecycle callbacks keep
 * a weak reference to the most recently resumed activity, which MemoryInfoViewManager relies on,
 * reopen the memory panel on the first resume if its saved switch is on, pass destroyed activities
 * to ActivityRefWatcher, and track stopped activities for releaseStoppedActivities. Leaks reach
 * reportLeak, which prints them and forwards them to the registered LeakHandler. Five seconds
 * after init a delayed task deletes old dump files from the leakmonitor cache directory.
 */
package com.meituan.android.memoryleakmonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.bigimg.ActivityBitmapMonitor;
import com.meituan.android.bigimg.BigImageMonitor;
import com.meituan.android.bundlelargemonitor.BundleLargeTool;
import com.meituan.android.nativeleak.CustomReceiver;
import com.meituan.android.nativeleak.NativeLeakHandler;
import com.meituan.android.nativeleak.NativeMemoryLeakWatcher;
import com.meituan.metrics.traffic.MetricsTrafficManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public final class MemoryLeakMonitor {

    private static final MemoryLeakMonitor INSTANCE = new MemoryLeakMonitor();

    /**
     * Makes later init calls return without registering callbacks or receivers again.
     */
    private boolean initialized = false;

    /**
     * Null until init; deleteOldFilesTask reads it, which is why init stores it before scheduling
     * that task.
     */
    private Context context;

    private LeakHandler leakHandler = null;

    //native hook应用内存是否泄露监控回调
    private NativeLeakHandler nativeLeakHandler = null;

    private MemoryLeakMonitorConfig config;
    /**
     * Returned by getConfig until init stores a config.
     */
    private MemoryLeakMonitorConfig defaultConfig = new MemoryLeakMonitorConfig();

    /**
     * 最近一次resumed Activity的弱引用(不影响Activity回收)
     */
    private WeakReference<Activity> resumedActivityRef;

    /**
     * Class name of the last resumed activity; empty until one resumes.
     */
    public static String currentActivityName = ""; //记录当前的页面Activity

    /**
     * 已被stop的Activity
     */
    private WeakHashMap<Activity, Boolean> stoppedActivities = new WeakHashMap<>();

    //主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    //延时删除文件任务
    private final Runnable deleteOldFilesTask = new Runnable() {
        @Override
        public void run() {
            // 清理私有路径下的文件，不清理当前dump路径下的文件
            Log.debug("let delete old file");
            // Candidates are the entries directly under the cache's leakmonitor directory; nothing
            // happens if that directory does not exist.
            File dumpFileDir = new File(context.getCacheDir().getAbsolutePath() + File.separator + "leakmonitor");
            if (!dumpFileDir.isDirectory()) return;
            String[] files = dumpFileDir.list();
            for (int i = 0; i < files.length; i++) {
                // Each entry has its own try, so a failure on one does not stop the others.
                try {
                    String fileName = files[i];
                    File currentDumpFile = new File(dumpFileDir.getAbsolutePath() + File.separator + fileName);
                    String dumpDir = NativeMemoryLeakWatcher.getInstance().getDumpDir();
                    // An entry is kept when its path contains the current dump directory or when
                    // it is a directory holding a not_delete entry; with no dump directory only
                    // the not_delete rule applies.
                    if (TextUtils.isEmpty(dumpDir) || !currentDumpFile.getAbsolutePath().contains(dumpDir)) {
                        //保留带not_delete标记的目录
                        if(!currentDumpFile.isDirectory() || !Arrays.asList(currentDumpFile.list()).contains("not_delete")) {
                            NativeMemoryLeakWatcher.deleteFileOrDir(currentDumpFile.getAbsolutePath());
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    };

    /**
     * Created eagerly, so every caller shares one instance.
     */
    public static MemoryLeakMonitor getInstance() {
        return INSTANCE;
    }

    private MemoryLeakMonitor() {
    }

    /**
     * Synchronized and guarded by initialized, so only the first call with a non-null context
     * takes effect; a null config is replaced by defaults, and the application context is cast to
     * Application for the bundle tool and lifecycle callbacks.
     */
    public synchronized void init(final Context context, MemoryLeakMonitorConfig config) {
        if (initialized) {
            return;
        }
        if (context == null) {
            return;
        }
        //init reflection
        Reflection.init(context);
        //init bundle large monitor
        BundleLargeTool.instance.init((Application) context.getApplicationContext(), 50);

        if (config == null) {
            config = new MemoryLeakMonitorConfig();
        }

        this.context = context;
        this.config = config;

        //5秒延迟清理
        LocalExecutor.getInstance().executeDelayed(deleteOldFilesTask, 5000);

        //start watching GC for dump heap
        if (config.gcWatcherEnabled == true) {
            GcWatcher.getInstance().installWatcher(context);
        }
        //open native leak watcher 开启native watcher
        if (config.nativeLeakWatcherEnabled == true) {
            NativeMemoryLeakWatcher.getInstance().init(context);
        }

        IntentFilter filter = new IntentFilter();
        // Registers a CustomReceiver for broadcasts with this action on the given context.
        filter.addAction("com.sankuai.meituan.memleak.CustomReceiver");
        CustomReceiver receiver = new CustomReceiver();
        context.registerReceiver(receiver, filter);

        //open big image monitor
        if (config.bigImageMonitorEnabled) {
            // Errors while setting up big-image monitoring are printed so the rest of init still
            // runs.
            try {
                MetricsTrafficManager.getInstance().addListener(new BigImageMonitor(context));
                ActivityBitmapMonitor.getInstance(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new AbsActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities go to ActivityRefWatcher and leave the stopped set, so
                // releaseStoppedActivities never sees them.
                ActivityRefWatcher.getInstance().onActivityDestroyed(activity);
                stoppedActivities.remove(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                currentActivityName = activity.getClass().getName();//记录当前的页面Activity
                //首次有Activity resume时按保存的开关恢复内存面板
                boolean weakBeCreate = resumedActivityRef == null;
                resumedActivityRef = new WeakReference<Activity>(activity);

                if (weakBeCreate && MemoryInfoViewManager.isDevPanelOpen(context)) {
                    MemoryInfoViewManager.open();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                // A started activity is no longer a candidate for release.
                stoppedActivities.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                // Stays marked until it starts again, is destroyed or the set is cleared.
                stoppedActivities.put(activity, true);
            }
        });
        initialized = true;
    }

    /**
     * Runs on the main thread; releaseInstance is called only on API 21+ for activities neither
     * destroyed nor finishing, and the set is cleared afterwards in every case, so each stop is
     * acted on once.
     */
    public void releaseStoppedActivities() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Activity activity : stoppedActivities.keySet()) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && activity!=null && !activity.isDestroyed() && !activity.isFinishing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.debug("releaseInstance " +activity);

                            activity.releaseInstance();
                        }
                    }
                }
                Log.debug("releaseStoppedActivities");
                stoppedActivities.clear();
            }
        });
    }

    /**
     * @return the activity that resumed recently
     */
    public Activity getResumedActivity() {
        // Null before the first resume or once the activity has been collected.
        if (resumedActivityRef != null) {
            return resumedActivityRef.get();
        }
        return null;
    }

    public synchronized void setLeakHandler(LeakHandler leakHandler) {
        this.leakHandler = leakHandler;
    }

    public synchronized void setNativeLeakHandler(NativeLeakHandler nativeLeakHandler) {
        // Forwards the handler to NativeMemoryLeakWatcher.
        NativeMemoryLeakWatcher.getInstance().setLeakHandler(nativeLeakHandler);
    }

    /**
     * @return counts of the watched activities
     */
    public synchronized Map<String, Integer> getWatchedActivityCounts() {
        return ActivityRefWatcher.getInstance().countLeakedActivities();
    }

    /**
     * Null infos are ignored; the leak type picks a console warning for activity, img and bundle
     * types, then the log is printed and the info passed to the handler if one is set.
     */
    public void reportLeak(LeakInfo leakInfo) {
        if (leakInfo == null) {
            return;
        }

        if ("activity".equals(leakInfo.getLeakType())) {
            System.out.println("发现Activity内存泄漏，请注意！！！");
        } else if ("img".equals(leakInfo.getLeakType())) {
            System.out.println("发现页面加载图片内存占用超过20M，可能触发OOM，请注意！！！");
        } else if ("bundle".equals(leakInfo.getLeakType())) {
            System.out.println("发现页面bundle size过大，可能触发largeException，请注意！！！");
        }
        System.out.println("LeakInfo: \n" + leakInfo.getLog());

        if (leakHandler != null) {
            leakHandler.handleLeak(leakInfo);
        }
    }

    public MemoryLeakMonitorConfig getConfig() {
        // Never returns null: before init the default config is returned.
        if (config == null) {
            return defaultConfig;
        } else {
            return config;
        }
    }

    Context getContext() {
        return context;
    }
}
