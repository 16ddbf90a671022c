/*
 * Receives method calls from Dart on a fixed MethodChannel and dispatches them by method name. The
 * commands toggle Metrics debug mode, create, step and report speed-meter tasks through the
 * MetricsTaskManager singleton, send trace events, or forward quick metric reports to MQC.
 * register builds the channel from the registrar's messenger and installs a new handler, so calls
 * sent before it runs find no handler. Every recognised method answers with the string "success";
 * anything else is logged and answered as not implemented.
 */
package com.sankuai.plugin.fluttermetricsplugin;

import android.util.Log;

import com.meituan.android.common.babel.MQC;
import com.meituan.metrics.Metrics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * 外部统计通过Plugin方式注册的回调信息
 */
public class FlutterMetricsPlugin implements MethodChannel.MethodCallHandler {

    private static final String successResult = "success";
    /**
     * Flutter侧注册的Channel名
     */
    private static final String channelName = "com.meituan.plugins/metrics";
    //Flutter侧命令
    private static final String createNewTaskMethod = "createNewTask";
    private static final String reportTaskMethod = "reportTask";
    private static final String recordStepMethod = "recordStep";
    private static final String startTraceMethod = "startTrace";
    private static final String completeTraceMethod = "completeTrace";
    /**
     * 打开Metrics debug模式
     */
    private static final String setMetricsDebugMethod = "setMetricsDebug";
    private static final String traceLogNodeMethod = "traceLogNode";
    private static final String reportMetricsQueryMethod = "reportMetricsQuery";
    private PluginRegistry.Registrar mRegistrar;

    public FlutterMetricsPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    /**
     * Each call creates a fresh channel and handler, and setting a handler on the same messenger
     * and channel name replaces the earlier one.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), channelName);
        channel.setMethodCallHandler(new FlutterMetricsPlugin(registrar));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every incoming call is logged with its method, raw arguments and the current time in
        // milliseconds before dispatch.
        Log.d("FlutterMetricsPlugin", "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "]" + System.currentTimeMillis());
        if (setMetricsDebugMethod.equals(call.method)) {
            Boolean isDebug = call.argument("debug");
            // A missing "debug" argument turns debug mode off rather than leaving it unchanged.
            if (isDebug == null) {
                isDebug = false;
            }
            Metrics.getInstance().setDebug(isDebug);
            result.success(successResult);
        } else if (createNewTaskMethod.equals(call.method)) {
            String taskId = call.argument("taskID");
            MetricsTaskManager.getInstance().createNewTask(taskId);
            result.success(successResult);
        } else if (reportTaskMethod.equals(call.method)) {
            String taskId = call.argument("taskID");
            MetricsTaskManager.getInstance().reportTask(taskId);
            result.success(successResult);
        } else if (recordStepMethod.equals(call.method)) {
            String taskId = call.argument("taskID");
            String stepPage = call.argument("step");
            // The Dart "recordStep" command goes to recordStepOnNewTask, so a step for an unknown
            // task id first creates the task and then marks the lap.
            MetricsTaskManager.getInstance().recordStepOnNewTask(taskId, stepPage);
            result.success(successResult);
        } else if (startTraceMethod.equals(call.method)) {
            // The Dart argument "channelName" is sent as the sniffer's bid and "pageName" as its
            // lab, and the value is the fixed word for the command.
            String bId = call.argument("channelName");
            String lab = call.argument("pageName");
            MetricsTaskManager.getInstance().traceEvent(bId, lab, "startTrace");
            result.success(successResult);
        } else if (completeTraceMethod.equals(call.method)) {
            String bId = call.argument("channelName");
            String lab = call.argument("pageName");
            MetricsTaskManager.getInstance().traceEvent(bId, lab, "completeTrace");
            result.success(successResult);
        } else if (traceLogNodeMethod.equals(call.method)) {
            result.success(successResult);
        } else if (reportMetricsQueryMethod.equals(call.method)) {
            String type = call.argument("type");
            // When "value" is absent the report carries 0.0; when it is present it is read as a
            // Double, so an explicit null stays null.
            Double value = 0d;
            if (call.hasArgument("value")) {
                value = call.argument("value");
            }
            // tags is null when the call has no "tags" entry.
            Map<String, Object> tags = call.argument("tags");
            MQC.quickReport(
                    call.argument("category"),
                    call.argument("token"),
                    type,
                    value, null, null, tags);
            result.success(successResult);
        } else {
            // Unknown methods are logged a second time with a notImplemented marker; on the Dart
            // side notImplemented surfaces as a MissingPluginException.
            Log.d("FlutterMetricsPlugin", "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "] notImplemented " + System.currentTimeMillis());
            result.notImplemented();
        }
    }
}
