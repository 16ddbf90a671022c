/*
 * Builds the string keys under which timing tasks are filed, joining a fixed prefix to a page's
 * uniqueId.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

public class FlutterMonitorUtils {
    /**
     * 根据uniqueId获取自定义 key
     */

    public static String getPageRenderTimeTag(String uniqueId) {
        // No separator is added, so "abc" gives "renderTimeabc" and a null id gives
        // "renderTimenull".
        return "renderTime" + uniqueId;
    }
    public static String getPageLoadTimeTag(String uniqueId){
        return "loadTime" + uniqueId;
    }

    public static String getEngineTag() {
        return "engineInitTime";
    }
}
