package com.sankuai.meituan.mapsdk.mapcore.report;

/**
 * Told of every report that ReportManager makes, as its JSON.
 */
public interface IReportListener {

    void onReport(String reportJson);
}
