/*
 * Measures Flutter engine initialisation time from the two steps of ENGINE_INIT_TIME events. The
 * begin step builds a TimeMeasureTask under the MTFEngineLoadTime key, tagged with the Flutter
 * module name, registers it in the TimeMeasureTaskManager singleton and marks its start. The end
 * step marks the end and submits the report. Both steps reach the same task only through the fixed
 * tag, so begin must come before end.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.MonitorConstants;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.TimeMeasureTask;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.TimeMeasureTaskManager;

public class EngineMonitor implements MonitorEventHandler {

    /**
     * Lookup tag in TimeMeasureTaskManager shared by both steps; the reported metric name is the
     * time key set in the builder.
     */
    private static final String TAG = "engineInitTime";

    public static final String ENGINE_INIT_BEGIN = "ENGINE_INIT_BEGIN";
    public static final String ENGINE_INIT_END = "ENGINE_INIT_END";

    @Override
    public Event.EventType getEventType() {
        return Event.EventType.ENGINE_INIT_TIME;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.eventStep) {
            case ENGINE_INIT_BEGIN:
                // getFlutterModuleName asserts, so AppProvider.init must have run before the begin
                // step arrives.
                TimeMeasureTask task = new TimeMeasureTask.Builder()
                        .setTimeKey(MonitorConstants.MTFEngineLoadTime)
                        // 设置tag ，添加业务维度，用于搜索过滤
                        .setCustomerTags(MonitorConstants.PAGE_URL,
                                AppProvider.getFlutterModuleName())
                        .build();
                TimeMeasureTaskManager
                        .getInstance()
                        .setTaskTag(TAG, task);
                TimeMeasureTaskManager
                        .getInstance()
                        .reportStartStep(TAG);
                break;
            case ENGINE_INIT_END:
                TimeMeasureTaskManager
                        .getInstance()
                        .reportEndStep(TAG);
                TimeMeasureTaskManager
                        .getInstance()
                        .submitReport(TAG);
                break;
        }
    }
}
