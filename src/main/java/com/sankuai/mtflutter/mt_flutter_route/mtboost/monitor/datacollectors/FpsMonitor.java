/*
 * Turns an FPS event into one report. It resolves the page config from the event's uniqueId
 * through the route container manager, derives the page and channel names for the tags, converts
 * the three sample lists in the payload to floats, and submits a MeasureTask carrying whichever
 * lists are non-empty.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.MonitorConstants;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MeasureTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FpsMonitor implements MonitorEventHandler {

    public static final String FPS_COLLECT = "FPS_COLLECT";

    @Override
    public Event.EventType getEventType() {
        return Event.EventType.FPS;
    }

    @Override
    public void handleEvent(Event event) {
        final String pageId = event.uniqueId;
        final Map<String, Object> values = event.getCustomerValues();

        FlutterPageConfig pageConfig = RouteManager.getInstance().getContainerManager()
                .getPageConfigByIdOrTop(pageId);
        // Without a page config no tags can be built, so the event is dropped unreported.
        if (pageConfig == null) {
            return;
        }

        String realPageName = pageConfig.name;
        if (TextUtils.isEmpty(realPageName)) {
            realPageName = "Unknown Page";
        }

        // Needs AppProvider.init, since getFlutterModuleName asserts.
        String realModuleName = RouteManager.getInstance().getContainerManager()
                .determineChannelForReporting(pageConfig, AppProvider.getFlutterModuleName());

        // All three keys must be present: a missing key yields null and toFloatList then throws
        // NullPointerException, and a non-list value fails the cast.
        List<Float> fpsList = toFloatList((List<?>) values.get("samples"));
        List<Float> renderFpsList = toFloatList((List<?>) values.get("renderSamples"));
        List<Float> scrollFpsList = toFloatList((List<?>) values.get("scrollSamples"));

        // pageName is channel/page, e.g. channel food and page detail give food/detail.
        MeasureTask.Builder builder = new MeasureTask.Builder()
                .setCustomerTags(MonitorConstants.PAGE_URL,
                        String.format("%s/%s", realModuleName, realPageName))
                .setCustomerTags(
                        MonitorConstants.PAGE_CHANNEL,
                        realModuleName);

        if (!fpsList.isEmpty()) {
            builder.setValues(MonitorConstants.MTFPageFPS, fpsList);
        }
        if (!renderFpsList.isEmpty()) {
            builder.setValues(MonitorConstants.MTFPageRenderFPS, renderFpsList);
        }
        if (!scrollFpsList.isEmpty()) {
            builder.setValues(MonitorConstants.MTFPageScrollFPS, scrollFpsList);
        }

        // Submitted even when all three lists are empty, then carrying tags only.
        builder.build().submitReport();
    }

    /**
     * Keeps only Number elements, converting each to float, e.g. [60, 58.5, null, "x"] becomes
     * [60.0, 58.5].
     */
    private List<Float> toFloatList(List<?> list) {
        List<Float> result = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof Number) {
                Number value = (Number) o;
                result.add(value.floatValue());
            }
        }
        return result;
    }
}
