/*
 * Singleton that registers itself with the Application for activity lifecycle events and fans them
 * out. Each event is first logged into a bounded, class-locked list of recent "ClassName_event"
 * strings that dumpEvents serializes. Resume, pause and stop go to the registered lifecycle
 * callbacks. Start and stop update a weak reference to the last started activity to detect
 * foreground and background transitions. Create also kicks off system statistics setup and
 * switches sampling on or off from the page's config.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.sampler.MetricSampleManager;
import com.meituan.metrics.sys.SysStatisticsManager;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetricsActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MetricsActivityLifecycleManager instance;
    /**
     * Rewritten on every resume with the page name of the resumed activity.
     */
    public static String currentPage = "";
    /**
     * Weakly holds the most recently started activity. It is set to null only when that same
     * activity stops, and that null is what marks the app as backgrounded.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Copy-on-write so callbacks can be added or removed while a lifecycle event is iterating the
     * list.
     */
    private final List<MetricsActivityLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<MetricsActivityLifecycleCallback>();

    private final List<MetricsAppMonitorCallback> appMonitorCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Throws IllegalArgumentException unless the Metrics context is the Application, and that
     * exception escapes the first getInstance call.
     */
    private MetricsActivityLifecycleManager() {
        Context context = Metrics.getInstance().getContext();
        if (context instanceof Application) {
            //监听application的生命周期
            ((Application) context).registerActivityLifecycleCallbacks(this);
        } else {
            throw new IllegalArgumentException("context参数必须是Application类型");
        }
    }

    public static MetricsActivityLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (MetricsActivityLifecycleManager.class) {
                if (instance == null) {
                    instance = new MetricsActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cap on recentEvents; older entries are dropped first.
     */
    private static final int MAX_EVENT_COUNT = 20;
    /**
     * Shared by all instances and guarded by the class lock in addEvent and dumpEvents.
     */
    private static LinkedList<String> recentEvents = new LinkedList<>();

    private static void recordActivityEvent(Activity activity, String eventType) {
        if (activity != null) {
            addEvent(activity.getClass().getName() + "_" + eventType);
        }
    }

    /**
     * Evicts from the head until fewer than 20 remain, then appends. With 20 stored, one is polled
     * and the new one offered, so the size stays at 20.
     */
    public static void addEvent(String event) {
        synchronized (MetricsActivityLifecycleManager.class) {
            while (recentEvents.size() >= MAX_EVENT_COUNT) {
                recentEvents.poll();
            }
            recentEvents.offer(event);
        }
    }

    /**
     * 序列化最近事件
     */
    public static String dumpEvents() {
        // Joins events oldest first, each followed by ';', for example "A_start;A_resume;". An
        // empty list yields "".
        StringBuilder sb = new StringBuilder("");
        try {
            synchronized (MetricsActivityLifecycleManager.class) {
                for (String event : recentEvents) {
                    sb.append(event).append(";");
                }
            }
            return sb.toString();
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * 通知应用在前台
     */
    private void notifyForeground() {
        // Listeners run in registration order on the calling thread.
        for (MetricsAppMonitorCallback callback : appMonitorCallbacks) {
            callback.onForeground();
        }
    }

    /**
     * 通知应用在后台
     */
    private void notifyBackground() {
        for (MetricsAppMonitorCallback callback : appMonitorCallbacks) {
            callback.onBackground();
        }
    }

    /**
     * Nulls are ignored but duplicates are kept, so a callback added twice is invoked twice per
     * event.
     */
    public void addLifecycleCallback(MetricsActivityLifecycleCallback callback) {
        if (callback != null) {
            this.lifecycleCallbacks.add(callback);
        }
    }

    public void addAppMonitorCallback(MetricsAppMonitorCallback monitorCallback) {
        if (monitorCallback != null) {
            this.appMonitorCallbacks.add(monitorCallback);
        }
    }

    /**
     * List.remove drops only the first matching entry.
     */
    public void removeLifecycleCallback(MetricsActivityLifecycleCallback callback) {
        this.lifecycleCallbacks.remove(callback);
    }

    public void removeAppMonitorCallback(MetricsAppMonitorCallback monitorCallback) {
        this.appMonitorCallbacks.remove(monitorCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Builds the event text. With a data URI U, one extra k=1 and flags F, the result is
        // "create{data=U(extras=k:1,), flags=0xF}". Without data it is just "create(extras=k:1,)".
        StringBuilder sb = new StringBuilder();
        sb.append("create");
        Intent intent = activity.getIntent();
        String data = "";
        try {
            // Inside try so a null intent or a failing getData leaves data empty.
            Uri uri = intent.getData();
            if (uri != null) {
                data = uri.toString();
            }
        } catch (Throwable ignore) {
        }
        if (!TextUtils.isEmpty(data)) {
            sb.append("{data=").append(data);
        }

        StringBuilder extrasBuilder = new StringBuilder();
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    extrasBuilder.append(key).append(":").append(extras.get(key)).append(",");
                }
            }
        } catch (Throwable ignore) {
        }
        if (!TextUtils.isEmpty(extrasBuilder.toString())) {
            sb.append("(extras=").append(extrasBuilder.toString()).append(")");
        }

        if (!TextUtils.isEmpty(data)) {
            // Reached only when data is non-empty, which means the intent was non-null.
            sb.append(", flags=0x").append(Integer.toHexString(intent.getFlags()));
            sb.append("}");
        }
        recordActivityEvent(activity, sb.toString());
        //如果系统信息收集没有开启直接开启
        if (!SysStatisticsManager.getInstance().isInitialized()) {
            // The application context is captured here so the task does not hold the activity.
            final Context applicationContext = activity.getApplicationContext();

            // Initialization runs on the secondary thread. Once stats report initialized, later
            // creates shut that thread down instead.
            ThreadManager.getInstance().executeSecondary(new Task() {
                @Override
                public void execute() {
                    SysStatisticsManager.getInstance().init(applicationContext);
                }
            });
        } else {
            ThreadManager.getInstance().shutdownSecondary();
        }

        //*********是否允许进行采样*********
        if (MetricsLocalSwitchConfigManager.getInstance().getPageConfig(AppUtils.getPageName(activity)).isSampleEnabled()) {
            // Each create decides from its own page config, so the most recently created activity
            // wins.
            MetricSampleManager.getInstance().startSample();
        } else {
            MetricSampleManager.getInstance().stopSample();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordActivityEvent(activity, "destroy");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        recordActivityEvent(activity, "pause");

        if (lifecycleCallbacks != null && lifecycleCallbacks.size() > 0) {
            for (MetricsActivityLifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        recordActivityEvent(activity, "resume");
        // Set before callbacks run, so they can read the new page.
        currentPage = AppUtils.getPageName(activity);

        if (lifecycleCallbacks != null && lifecycleCallbacks.size() > 0) {//回调到具体实现的方法
            for (MetricsActivityLifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        recordActivityEvent(activity, "start");
        // True only after the tracked activity stopped and cleared the reference. The initial
        // empty WeakReference is not null.
        if (this.activityRef == null) {
            //回调应用在前台的消息
            notifyForeground();
        }

        // Every start replaces the tracked activity. If A starts, then B starts, then A stops,
        // nothing is reported; when B stops, background fires.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        recordActivityEvent(activity, "stop");

        if (lifecycleCallbacks != null && lifecycleCallbacks.size() > 0) {
            //回调到具体实现的方法
            for (MetricsActivityLifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityStopped(activity);
            }
        }
        // Identity check against the last started activity. Stops of other activities do not count
        // as backgrounding.
        if (this.activityRef != null && this.activityRef.get() == activity) {
            notifyBackground();
            this.activityRef = null;
        }
    }
}
