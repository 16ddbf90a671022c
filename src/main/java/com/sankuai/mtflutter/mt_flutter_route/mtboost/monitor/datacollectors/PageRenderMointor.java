/*
 * Turns page-render events into a timed measurement. Each event's uniqueId is resolved to a page
 * name through the route manager's container manager. The begin step files a task under a per-page
 * tag and starts its timer, and the end step stops that timer and submits it. The two steps meet
 * only through that shared TimeMeasureTaskManager tag, so both must carry the same uniqueId.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.MonitorConstants;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.TimeMeasureTask;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.TimeMeasureTaskManager;

/**
 * Times a page render between the PAGE_RENDER_BEIGN and PAGE_RENDER_END events, keyed by the
 * page's uniqueId. MonitorCenter hands it the PAGE_RENDER_TIME events.
 */
public class PageRenderMointor implements MonitorEventHandler {

    /**
     * Step names matched against event.eventStep; any other step falls through the switch and does
     * nothing.
     */
    public static final String PAGE_RENDER_BEIGN = "PAGE_RENDER_BEIGN";
    public static final String PAGE_RENDER_END = "PAGE_RENDER_END";

    /**
     * 根据时间节点上报耗时
     */

    @Override
    public Event.EventType getEventType() {
        return Event.EventType.PAGE_RENDER_TIME;
    }

    @Override
    public void handleEvent(Event event) {
        String uniqueId = event.uniqueId;
        String taskTag = FlutterMonitorUtils.getPageRenderTimeTag(uniqueId);
        String pageUrl = "";
        // The container lookup is skipped when the id is empty or no container manager exists,
        // which leaves pageUrl empty.
        FlutterPageConfig container = TextUtils.isEmpty(uniqueId) || RouteManager.getInstance().getContainerManager() == null
                ? null : RouteManager.getInstance().getContainerManager().fetchPageInfoById(uniqueId);
        if (container != null && container.name != null) {
            pageUrl = container.name;

        }
        // Events with no id or no resolvable page name are dropped, so neither a start nor an end
        // is recorded for them.
        if (TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(pageUrl)) {
            return;
        }
        String  moudleName = AppProvider.getFlutterModuleName();
        if(!TextUtils.isEmpty(moudleName)){
            // With module "shop" and page "home" the tag value becomes "shop/home"; with no module
            // name the bare page name is kept.
            pageUrl = moudleName + "/" +pageUrl;
        }
        switch (event.eventStep) {
            //业务方上报 flutter页面渲染开始事件  暂时定义  PAGE_RENDER_BEIGN
            case PAGE_RENDER_BEIGN:
                TimeMeasureTask task = new TimeMeasureTask.Builder()
                        .setTimeKey(MonitorConstants.MTFPageRenderTime)
                        .setCustomerTags(MonitorConstants.PAGE_URL, pageUrl)
                        .build();
                // The task is filed under the tag first so that the start, end and submit calls
                // can address it by that same tag.
                TimeMeasureTaskManager.getInstance().setTaskTag(taskTag, task);
                TimeMeasureTaskManager.getInstance().reportStartStep(taskTag);
                break;
            //业务方上报  flutter 页面渲染结束事件  暂时定义为 PAGE_RENDER_END
            case PAGE_RENDER_END:
                // The end step rebuilds the tag from the same uniqueId, so it reaches the task
                // started at begin.
                TimeMeasureTaskManager.getInstance().reportEndStep(taskTag);
                TimeMeasureTaskManager.getInstance().submitReport(taskTag);
                break;
        }
    }
}
