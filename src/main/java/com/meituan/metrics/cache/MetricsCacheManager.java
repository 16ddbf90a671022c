/*
 * Throttles performance events before they reach the event reporter, and keeps the daily counters
 * that drive the throttling. Until setRemoteConfig supplies a nonzero limit, record passes every
 * reportable event straight through. Once it is enabled, events are checked against a global daily
 * cap and a per-page cap for each event type, and an event over either limit is kept only if a
 * configured normal range matches it. Accepted events are queued for drainEvents and handed to the
 * reporter at the same time. Per-page counts live in pageReportCounts and the day total in
 * dayReportCount; init and onBackground load them, and onActivityStopped writes them back through
 * Tasks given to ThreadManager.
 */
package com.meituan.metrics.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.db.CacheDBHelper;
import com.meituan.metrics.cache.db.CrashDao;
import com.meituan.metrics.cache.db.PageReportCountDao;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.crash.CrashEntity;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleCallback;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.lifecycle.MetricsAppMonitorCallback;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MetricsCacheManager implements MetricsActivityLifecycleCallback, MetricsAppMonitorCallback {
    private static volatile MetricsCacheManager instance;
    private MetricsRemoteConfig remoteConfig;
    //day limit
    private int dayLimit = Integer.MAX_VALUE;

    //day limit per page
    private HashMap<String, Integer> pageReportCounts = new HashMap<>();

    /**
     * Counts events accepted today, but only while dayLimit is finite; it is restored from and
     * saved to the daylimit preferences.
     */
    private int dayReportCount = 0;
    /**
     * Stays false until setRemoteConfig sees a nonzero limit; while false, record applies no
     * limits and the lifecycle hooks neither load nor save counts.
     */
    boolean enabled = false;

    /**
     * Unbounded LinkedBlockingQueue, so offer succeeds unless Integer.MAX_VALUE events are
     * pending; drainEvents empties it.
     */
    private BlockingQueue<AbstractEvent> eventQueue = new LinkedBlockingQueue<>();

    /**
     * Registers for activity and app foreground/background callbacks so the counters are loaded
     * and saved along with the app lifecycle.
     */
    public MetricsCacheManager() {
        MetricsActivityLifecycleManager.getInstance().addLifecycleCallback(this);
        MetricsActivityLifecycleManager.getInstance().addAppMonitorCallback(this);
    }

    public static MetricsCacheManager getInstance() {
        if (instance == null) {
            synchronized (MetricsCacheManager.class) {
                if (instance == null) {
                    instance = new MetricsCacheManager();
                }
            }
        }
        return instance;
    }

    private void reportEvent(AbstractEvent event) {
        Metrics.getInstance().getEventReporter().onNewEvent(event);
    }

    /**
     * The database is opened here first, because CacheDBHelper has no SQLiteOpenHelper until open
     * is called and every DAO used below depends on it.
     */
    public void init(Context context) {
        CacheDBHelper.getInstance().open(context);

        ThreadManager.getInstance().executeSingle(new Task() {
            @Override
            public void execute() {
                pageReportCounts = PageReportCountDao.loadReportCounts();
                //初始化时，尝试加载每日上报次数
                loadDayReportCount();
                //清除其他日期统计
                PageReportCountDao.deleteStaleCounts();
            }
        });
    }

    public void setRemoteConfig(MetricsRemoteConfig config) {
        this.remoteConfig = config;
        // Throttling is enabled when either limit is nonzero. Example: dayLimit 0 with
        // dayLimitPerPage 50 enables it, and setDayLimit(0) leaves dayLimit unchanged, so only the
        // per-page cap applies.
        if (config == null || (config.dayLimitPerPage == 0 && config.dayLimit == 0)) {
            enabled = false;
        } else {
            enabled = true;
            setDayLimit(config.dayLimit);
        }
    }

    public void setDayLimit(int limit) {
        if (limit > 0) {
            dayLimit = limit;
        }
    }

    public void saveCrash(CrashEntity crash) {
        CrashDao.insertCrash(crash);
    }

    /**
     * Routing: null events and events whose shouldReport is false are dropped. The default page,
     * and configs without a per-page limit or normal ranges, use only the day cap. Other pages
     * check their own count first and then the day cap, and fall back to saveAbnormalEvent when
     * either refuses.
     */
    public void record(AbstractEvent event) {

        if (event == null || !event.shouldReport()) {
            return;
        }

        if (!enabled) {
            enqueueEvent(event);
            return;
        }

        // The event type is the page key for per-page counting; an empty type is folded into the
        // default page.
        String pageName = event.getEventType();
        if (TextUtils.isEmpty(pageName)) {
            pageName = "default";
        }

        if (TextUtils.equals(pageName, "default")) {
            //对于兜底page，只受dayLimit限制
            saveWithDayLimit(event);
        } else if (remoteConfig == null || remoteConfig.dayLimitPerPage == 0 || remoteConfig.normalRanges == null || remoteConfig.normalRanges.isEmpty()) {
            //dayLimitPerPage取不到，认为无限时，只受dayLimit限制
            saveWithDayLimit(event);
        } else if (pageReportCounts.containsKey(pageName)) {
            // A page's count goes up only when saveWithDayLimit accepts the event, so events kept
            // by saveAbnormalEvent never use up the page's budget.
            int reportCount = pageReportCounts.get(pageName);
            if (reportCount > remoteConfig.dayLimitPerPage) {
                //如果pageReportCount大于dayLimitPerPage,则只保存异常数据
                saveAbnormalEvent(event);
            } else if(saveWithDayLimit(event)){
                //如果小于dayLimitPerPage，考虑dayLimit，只有保存成功才累加上报次数
                pageReportCounts.put(pageName, ++reportCount);
            } else {
                //如果超过dayLimit，只保存异常数据
                saveAbnormalEvent(event);
            }
        } else {
            // The first accepted event of this page today starts its count at 1.
            if (saveWithDayLimit(event)) {
                //存在dayLimitPerPage，考虑dayLimit，只有保存成功才累加上报次数
                pageReportCounts.put(pageName, 1);
            } else {
                saveAbnormalEvent(event);
            }
        }
    }

    /**
     * 优先检查dayLimit是否超过限制
     */
    private boolean saveWithDayLimit(AbstractEvent event) {
        boolean result = false;
        // Example: dayLimit 3 with dayReportCount already at 3 returns false and queues nothing.
        // With an unlimited dayLimit the event is queued and dayReportCount is not touched.
        if (dayLimit == 0 || dayLimit == Integer.MAX_VALUE) {
            result = enqueueEvent(event);
        } else if (dayReportCount < dayLimit) {
            result = enqueueEvent(event);
            if(result) {
                dayReportCount++;
            }
        }
        return result;
    }

    private boolean enqueueEvent(AbstractEvent event) {
        // An event is handed to the reporter only if it also entered the queue.
        boolean result = eventQueue.offer(event);
        if (result) {
            reportEvent(event);
        }
        return result;
    }

    private void clearPageCounts() {
        pageReportCounts.clear();
    }

    private void saveAbnormalEvent(AbstractEvent event) {
        // An event without a group can't be matched to any range, so it is dropped.
        String eventGroup = event.getEventGroup();
        if (TextUtils.isEmpty(eventGroup)) {
            return;
        }
        // remoteConfig and its normalRanges are non-null here, because record calls this only on
        // branches where both were checked.
        for (MetricsRemoteConfig.NormalRanges normalRanges : remoteConfig.normalRanges) {
            int range = normalRanges.getRange(eventGroup, event.getEventValue());
            // A range result of 0 counts as a hit. The event is queued once, at the first hit, and
            // the remaining ranges are skipped.
            if (range == 0) {
                //命中
                enqueueEvent(event);
                break;
            }
        }
    }

    public void drainEvents(Collection<? super AbstractEvent> toList) {
        // Moves every queued event into toList and leaves the queue empty for the next batch.
        eventQueue.drainTo(toList);
    }

    public void deleteCrashes(String[] guid) {
        if (guid != null) {
            CrashDao.deleteByGuids(guid);
        }

    }

    public List<CrashEntity> getCrashes() {
        // Returns at most the configured crash report limit, newest first.
        return CrashDao.queryCrashes(Metrics.getInstance().getConfig().getCrashReportLimit());
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onBackground() {
        // Reloads only when the in-memory map is empty, so counts that have built up in memory are
        // not overwritten by the stored copy.
        if (enabled && (pageReportCounts == null || pageReportCounts.size() == 0)) {
            //当pageReportCounts为空时，异步加载每日上报次数
            loadPageCountsAsync();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (enabled && pageReportCounts != null && pageReportCounts.size() != 0) {
            //当pageReportCounts不为空时，异步保存每日上报次数
            ThreadManager.getInstance().executeSingle(new Task() {
                @Override
                public void execute() {
                    // The task serializes the live map when it runs, not when it was queued. The
                    // day total is saved next to it so both can be restored together.
                    PageReportCountDao.saveReportCounts(pageReportCounts);
                    saveDayReportCount();
                }
            });
        }
    }

    private void loadPageCountsAsync() {
        ThreadManager.getInstance().executeSingle(new Task() {
            @Override
            public void execute() {
                //当pageReportCounts为空时，尝试加载每日上报次数
                pageReportCounts = PageReportCountDao.loadReportCounts();
                //加载每日上报总次数
                loadDayReportCount();
            }
        });
    }

    private void loadDayReportCount() {
        Context context = Metrics.getInstance().getContext();
        if (context != null) {
            // The value has the form date, colon, count under the key reportcount. If it contains
            // today's date, the text after the first colon is parsed as the count.
            SharedPreferences sp = context.getSharedPreferences("daylimit", Context.MODE_PRIVATE);
            String recordValue = sp.getString("reportcount", "");
            if (!TextUtils.isEmpty(recordValue)) {
                long currentDate = TimeUtil.getCurrentDate();
                //匹配到当天的值，尝试还原
                if (recordValue.contains(currentDate + "")) {
                    try {
                        // A malformed count is ignored, and dayReportCount keeps its current
                        // value.
                        int count = Integer.parseInt(recordValue.substring(recordValue.indexOf(":") + 1));
                        dayReportCount = count;
                    } catch (Exception e) {
                    }
                } else {
                    //删除过期的key
                    sp.edit().remove("reportcount").commit();
                }
            }
        }
    }

    private void saveDayReportCount() {

        Context context = Metrics.getInstance().getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("daylimit", Context.MODE_PRIVATE);
            long currentDate = TimeUtil.getCurrentDate();
            // Example: a count of 42 is written as the current date, a colon, then 42, which
            // loadDayReportCount can parse back on the same day.
            String newRecord = currentDate + ":" + dayReportCount;
            sp.edit().putString("reportcount", newRecord).commit();
        }
    }
}
