/*
 * Receives "logReport" calls on one fixed channel and forwards them to ReportManager. Every call,
 * including unknown methods and failures, is answered with success(null). init must run first to
 * create the channel and capture the context, and uninit detaches the handler and drops the
 * context. reportLogan and reportOcean each build an InfoReport with one part set and go through
 * the same reportInfo path.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;

import com.sankuai.meituan.mapsdk.mapcore.report.InfoReport;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReportLogan;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReportOcean;
import com.sankuai.meituan.mapsdk.mapcore.report.ReportManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class QcsReportMethodChannel implements MethodChannel.MethodCallHandler {
    public static final String reportAppId = "b_ditu_prof8sw2_mv";
    protected MethodChannelProxy channelProxy;
    private Context context;

    public void init(PluginRegistry.Registrar registrar) {
        Logger.logDebug("[QcsReportMethodChannel] init");
        channelProxy = new MethodChannelProxy(new MethodChannel(registrar.messenger(), "qcs_log_channel"));
        channelProxy.setMethodCallHandler(this);
        context = registrar.context();
    }

    public void uninit() {
        Logger.logDebug("[QcsReportMethodChannel] uninit");
        if (channelProxy != null) {
            channelProxy.setMethodCallHandler(null);
            channelProxy = null;
        }
        context = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Logger.logDebug("[QcsReportMethodChannel] onMethodCall " + call.method);

        if ("logReport".equals(call.method)) {
            Logger.logDebug("[QcsReportMethodChannel] onMethodCall --> " + call.arguments);
            // Arguments whose version converts to -1 are dropped without reporting. Conversion and
            // report errors are caught so the result below is still sent.
            if (ConvertUtils.toVersion(call.arguments) != -1) {
                try {
                    InfoReport info = ConvertUtils.toInfoReport(call.arguments);
                    reportInfo(info);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        result.success(null);
    }


    /**
     * Null info is ignored. When ocean info exists, "mapsdk_platform" is set to "flutter" in its extras
     * before ReportManager is called with the stored context, which is null after uninit.
     */
    public void reportInfo(InfoReport info) {
        if (info == null) {
            return;
        }
        try {
            if (info.ocean != null) {
                Map<String, Object> extras = info.ocean.extras;
                if (extras == null) {
                    extras = new HashMap<>(1);
                    info.ocean.extras = extras;
                }
                extras.put("mapsdk_platform", "flutter");
            }

            ReportManager.getInstance().reportInfo(context,info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The report carries only a logan part, so reportInfo skips the ocean extras step.
     */
    public void reportLogan(String tag, String log) {
        try {
            InfoReport info = new InfoReport();
            info.logan = new InfoReportLogan(tag, log);
            reportInfo(info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportOcean(boolean isNewEvent,String eventName, Map<String, Object> map) {
        try {
            InfoReport info = new InfoReport();
            // The first argument is fixed; isNewEvent picks which of two fixed identifiers is
            // passed second.
            info.ocean = new InfoReportOcean("ditu", isNewEvent?"c_ditu_nsp5iif6":"c_ditu_qxbuybhp", eventName, map);
            reportInfo(info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
