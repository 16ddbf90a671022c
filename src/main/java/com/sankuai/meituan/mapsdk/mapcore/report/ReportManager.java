/*
 * Sends one InfoReport to up to three sinks in order: the statistics channel for its ocean part,
 * Logan for its logan part, and an optional listener that receives the report's JSON. The holder
 * class makes the single instance lazily on the first getInstance call. The listener is shared by
 * all callers, and each setListener replaces the last.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class ReportManager {

    public static ReportManager getInstance() {
        return SingleHolder.instance;
    }

    private static class SingleHolder {
        private static final ReportManager instance = new ReportManager();
    }

    private ReportManager() {

    }

    private IReportListener listener;

    public void setListener(IReportListener listener) {
        this.listener = listener;
    }

    public void report(InfoReport report) {
        reportInfo(null, report);
    }

    /**
     * 上报接口：统一上报入口
     *
     * @param report 信息数据
     */
    public void reportInfo(final @Nullable Context context, final InfoReport report) {
        if (report == null) {
            return;
        }
        // All sinks sit in one try, so a throw from the statistics call also skips Logan and the
        // listener, and nothing reaches the caller.
        try {
            reportToStatistics(context, report);
            reportToLogan(report);
            if (listener != null) {
                // The listener may receive null when InfoReport.toJson fails.
                listener.onReport(report.toJson());
            }
        } catch (Throwable e) {
            // ignore throwable
        }
    }

    private void reportToStatistics(final @Nullable Context context, final @NonNull InfoReport infoReport) {
        if (infoReport.ocean == null) {
            return;
        }
        InfoReportOcean infoReportOcean = infoReport.ocean;
        // All three ids must be non-empty. A report missing any of them, or sent before Statistics
        // is initialized, is dropped for this sink without retry.
        if (TextUtils.isEmpty(infoReportOcean.channelId)
                || TextUtils.isEmpty(infoReportOcean.pageId)
                || TextUtils.isEmpty(infoReportOcean.eventId)) {
            return;
        }
        if (!Statistics.isInitialized()) {
            return;
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        Statistics.getChannel(infoReportOcean.channelId).writeModelView(pageInfoKey, infoReportOcean.eventId, infoReportOcean.extras, infoReportOcean.pageId);
    }

    private void reportToLogan(final @NonNull InfoReport infoReport) {
        if (infoReport.logan == null) {
            return;
        }
        InfoReportLogan infoReportLogan = infoReport.logan;
        // Skipped only when the tag is empty and the message is null, so a null tag with message x
        // is still logged as [map][null]x.
        if (TextUtils.isEmpty(infoReportLogan.tag)
                && infoReportLogan.message == null) {
            return;
        }
        Logan.a("[map][" + infoReportLogan.tag + "]" + infoReportLogan.message, 3);
    }
}
