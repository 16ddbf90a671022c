/*
 * Follows each page's load by pageId and reports first frame, first screen and load failures. A
 * start step stores a PageLoadState in a map, and the first active step arms an 8-second expiry on
 * the main looper. A first-frame step reports load and render times, while a first-screen step
 * with non-zero status reports time, rate and status code, cancels the expiry and drops the state.
 * An exit step either drops the state or arms a 2-second expiry, and an expiry reports 401 or 402
 * for a page that showed but never reached first screen.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.MonitorConstants;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MeasureTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageLoadMonitor implements MonitorEventHandler {

    public static final String PAGE_BECOME_ACTIVE = "PAGE_BECOME_ACTIVE";

    public static final String PAGE_LOAD_START = "PAGE_LOAD_START";
    public static final String PAGE_LOAD_FIRST_FRAME = "PAGE_LOAD_FIRST_FRAME";
    public static final String PAGE_LOAD_FIRST_SCREEN = "PAGE_LOAD_FIRST_SCREEN";
    public static final String PAGE_LOAD_EXITED = "PAGE_LOAD_EXITED";

    /**
     * Expiry runnables posted here run on the main thread and read and change mPageLoadStates,
     * which is a plain HashMap.
     */
    private final Handler mExpireHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one state per pageId; a repeated start step replaces the stored state.
     */
    private final Map<String, PageLoadState> mPageLoadStates = new HashMap<>();

    @Override
    public Event.EventType getEventType() {
        return Event.EventType.PAGE_LOAD_TIME;
    }

    @Override
    public void handleEvent(Event event) {
        final String pageId = event.uniqueId;
        final Map<String, Object> values = event.getCustomerValues();

        // States are keyed by page id, so an event without one is dropped.
        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        FlutterPageConfig pageConfig = manager
                .getPageConfigByIdOrTop(pageId);
        if (pageConfig == null) {
            return;
        }

        // Runs for every step, before the state lookup, so the channel is patched even when no
        // state exists; a non-String value fails the cast.
        String channel = (String) values.get("patchedChannel");
        if (channel != null && !channel.isEmpty()) {
            /// 日志中可能解析出新的 channel，如果非空则更新
            manager.patchPageChannel(pageConfig, channel);
        }

        // Unknown steps fall through, leaving only the channel patch in effect.
        switch (event.eventStep) {
            case PAGE_LOAD_START:
                // 页面开始加载
                mPageLoadStates.put(pageId, new PageLoadState(pageId, pageConfig));
                break;
            case PAGE_BECOME_ACTIVE:
                // 页面显示
                PageLoadState pageLoadState = mPageLoadStates.get(pageId);
                if (pageLoadState != null) {
                    pageLoadState.didBecomeVisible();
                }
                break;
            case PAGE_LOAD_FIRST_FRAME:
                // 页面第一帧加载完成
                pageLoadState = mPageLoadStates.get(pageId);
                if (pageLoadState != null) {
                    // Each raw time becomes a one-element list or null; see getValidTimeValue.
                    pageLoadState.onFirstFrame(
                            getValidTimeValue(values.get("loadTime")),
                            getValidTimeValue(values.get("renderTime")));
                }
                break;
            case PAGE_LOAD_FIRST_SCREEN:
                // 页面首屏加载完成
                pageLoadState = mPageLoadStates.get(pageId);
                // Must be an Integer; a missing status leaves the state untouched, so the page can
                // still expire.
                Integer status = (Integer) values.get("status");
                if (pageLoadState != null && status != null) {
                    pageLoadState.onFirstScreen(
                            getValidTimeValue(values.get("loadTime")),
                            status);
                }
                break;
            case PAGE_LOAD_EXITED:
                // 页面消失或退出
                pageLoadState = mPageLoadStates.get(pageId);
                if (pageLoadState != null) {
                    pageLoadState.onExited();
                }
                break;
        }
    }

    // 构建带有页面名、channel 及 flap 信息标签的上报任务
    private MeasureTask.Builder createBuilder(FlutterPageConfig pageConfig) {
        // A blank name becomes Unknown Page, e.g. channel food gives pageName food/Unknown Page.
        String realPageName = pageConfig.name;
        if (TextUtils.isEmpty(realPageName)) {
            realPageName = "Unknown Page";
        }

        String realChannelName = RouteManager.getInstance().getContainerManager()
                .determineChannelForReporting(pageConfig, AppProvider.getFlutterModuleName());

        MeasureTask.Builder builder = new MeasureTask.Builder()
                // 设置tag ，添加业务维度，用于搜索过滤
                .setCustomerTags(MonitorConstants.PAGE_URL,
                        String.format("%s/%s", realChannelName, realPageName))
                .setCustomerTags(
                        MonitorConstants.PAGE_CHANNEL,
                        realChannelName);

        // Flap tags are added only when params carry non-empty flap_id or moduleName values.
        if (pageConfig.params != null) {
            String flapId = pageConfig.params.get("flap_id");
            if (!TextUtils.isEmpty(flapId)) {
                builder.setCustomerTags(MonitorConstants.PAGE_FLAP_ID, flapId);
            }
            String flapModule = pageConfig.params.get("moduleName");
            if (!TextUtils.isEmpty(flapModule)) {
                builder.setCustomerTags(MonitorConstants.PAGE_FLAP_MODULE, flapModule);
            }
        }

        return builder;
    }

    private void reportFirstFrame(FlutterPageConfig pageConfig, List<Float> loadTime,
                                  List<Float> renderTime) {
        MeasureTask.Builder builder = createBuilder(pageConfig);

        // A null list is a time that was missing or out of range; the report is still submitted,
        // with tags only if both lists are null.
        if (loadTime != null) {
            builder.setValues(MonitorConstants.MTFPageLoadTime, loadTime);
        }
        if (renderTime != null) {
            builder.setValues(MonitorConstants.MTFPageRenderTime, renderTime);
        }
        // 上传数据
        builder.build().submitReport();
    }

    private void reportFirstScreen(FlutterPageConfig pageConfig, List<Float> loadTime,
                                   int status) {
        MeasureTask.Builder builder = createBuilder(pageConfig);

        // Only the first sample decides the rate: [850.0] gives MTF_FSRate 1.0, [1500.0] gives
        // 0.0, and a null list gives 0.0 with no MTF_FSTime.
        int hit = 0;
        if (loadTime != null) {
            builder.setValues(MonitorConstants.MTF_FSTime, loadTime);
            float fsValue = loadTime.get(0);
            if (fsValue < 1000) {
                hit = 1;
            }
        }
        builder.setValues(MonitorConstants.MTF_FSRate,
                Collections.singletonList(hit != 0 ? 1.0f : 0.0f));
        builder.setCustomerTags(MonitorConstants.FS_STATUS_CODE, convertStatusCode(status));

        // 上传数据
        builder.build().submitReport();
    }

    /**
     * Failure report: rate 0 with the given status code and no time values.
     */
    private void reportLoadFail(FlutterPageConfig pageConfig, String status) {
        MeasureTask.Builder builder = createBuilder(pageConfig);

        builder.setValues(MonitorConstants.MTF_FSRate,
                Collections.singletonList(0.0f));
        builder.setCustomerTags(MonitorConstants.FS_STATUS_CODE, status);

        // 上传数据
        builder.build().submitReport();
    }


    /**
     * Accepts only values strictly between 0 and 60000 ms: 0 or 60000 give null, 59999.5 gives
     * [59999.5]; a non-Number value throws ClassCastException.
     */
    private List<Float> getValidTimeValue(Object time) {
        if (time == null) {
            return null;
        }
        float timeValue = ((Number) time).floatValue();
        // 超过 60s 认为异常
        if (timeValue <= 0 || timeValue >= 60 * 1000) {
            return null;
        }
        return Collections.singletonList(timeValue);
    }

    /**
     * 对flutter传过来的status码进行转换：1 -> 100 渲染完成，2 -> 101 布局稳定，
     * 3 -> 102 用户已点击，其他 -> 402
     */
    private String convertStatusCode(int status) {
        String statusCode;
        switch (status) {
            case 1:
                statusCode = MonitorConstants.FS_STATUS_CODE_FULL_RENDER;
                break;
            case 2:
                statusCode = MonitorConstants.FS_STATUS_CODE_LAYOUT_STABLE;
                break;
            case 3:
                statusCode = MonitorConstants.FS_STATUS_CODE_USER_INTERACT;
                break;
            // Status 0 never reaches here, because onFirstScreen returns early for it.
            default:
                statusCode = MonitorConstants.FS_STATUS_CODE_NOT_DONE;
        }
        return statusCode;
    }

    /**
     * Per-page record whose state moves from start to first frame and then to first screen or
     * exited. didAppear is set on first visibility, and startTimeMillis is taken at the start
     * step.
     */
    private class PageLoadState {

        private final String pageId;
        private final FlutterPageConfig pageConfig;
        private String state;
        private boolean didAppear;
        private final long startTimeMillis;

        /**
         * Each page has its own runnable, so removeCallbacks cancels only this page's pending
         * expiry.
         */
        private final Runnable expireRunnable = new Runnable() {
            @Override
            public void run() {
                onExpire();
            }
        };

        PageLoadState(String pageId, FlutterPageConfig pageConfig) {
            this.pageId = pageId;
            this.pageConfig = pageConfig;
            this.state = PAGE_LOAD_START;
            this.startTimeMillis = System.currentTimeMillis();
        }

        private void didBecomeVisible() {
            // Only the first visibility arms the timer; later active steps do not push it back.
            if (!didAppear) {
                didAppear = true;
                // 重置超时
                mExpireHandler.removeCallbacks(expireRunnable);
                mExpireHandler.postDelayed(expireRunnable, 8000);
            }
        }

        private void onFirstFrame(List<Float> loadTime, List<Float> renderTime) {
            // Does not cancel the expiry, so a page stuck at this state is later reported as 402.
            state = PAGE_LOAD_FIRST_FRAME;

            reportFirstFrame(pageConfig, loadTime, renderTime);
        }

        private void onFirstScreen(List<Float> loadTime, int status) {
            // Status 0 is ignored: nothing is reported and the timer keeps running.
            if (status == 0) {
                return;
            }

            state = PAGE_LOAD_FIRST_SCREEN;
            mExpireHandler.removeCallbacks(expireRunnable);

            reportFirstScreen(pageConfig, loadTime, status);
            // 已上报不需要再记录
            mPageLoadStates.remove(pageId);
        }

        private void onExpire() {
            // Reports only for a page that became visible: a page still at start gives 401 and one
            // at first frame gives 402. The state is removed in every case.
            if (didAppear) {
                if (TextUtils.equals(state, PAGE_LOAD_START)) {
                    reportLoadFail(pageConfig, MonitorConstants.FS_STATUS_CODE_NOT_RENDER);
                } else if (TextUtils.equals(state, PAGE_LOAD_FIRST_FRAME)) {
                    // 通过自定义标记判断页面是否正确上报了采点数据
                    reportLoadFail(pageConfig, MonitorConstants.FS_STATUS_CODE_NOT_DONE);
                }
            }
            state = PAGE_LOAD_EXITED;
            mPageLoadStates.remove(pageId);
        }

        private void onExited() {
            mExpireHandler.removeCallbacks(expireRunnable);
            boolean shouldRemove;
            // Example: a visible page with a first frame but no first screen that exits 3000 ms
            // after its start step is kept and expires 2000 ms later as 402, while one exiting
            // after 800 ms is removed with no report. The duration counts from the start step, not
            // from visibility.
            if (!didAppear) {
                shouldRemove = true;
            } else {
                // 已上报首屏或显示不足 1s 的页面直接移除
                final long duration = System.currentTimeMillis() - startTimeMillis;
                shouldRemove = TextUtils.equals(state, PAGE_LOAD_FIRST_SCREEN) || duration < 1000;
            }
            if (shouldRemove) {
                mPageLoadStates.remove(pageId);
            } else {
                // 页面显示了但还没上报首屏，延时后按失败上报
                mExpireHandler.postDelayed(expireRunnable, 2000);
            }
        }
    }
}
