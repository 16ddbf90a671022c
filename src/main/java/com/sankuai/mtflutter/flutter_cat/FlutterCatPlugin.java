/*
 * Exposes native performance monitoring and code logging to Dart over the "flutter_cat" method
 * channel. onAttachedToEngine registers this object as the handler and keeps the application
 * context, and onMethodCall routes each call by method name to one private handler, answering
 * notImplemented for unknown names. The monitoring calls need "init" first: it creates the shared
 * FlutterMonitorService, and until then each monitoring handler replies with error "400", while
 * the two code-log calls work without it. sendCustomValues replies before its background work
 * finishes.
 */
package com.sankuai.mtflutter.flutter_cat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.codelog.d;
import com.dianping.monitor.f;
import com.dianping.monitor.impl.o;
import com.sankuai.android.jarvis.Jarvis;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlutterCatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Context applicationContext;
    private FlutterMonitorService monitorService;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_cat");
        channel.setMethodCallHandler(this);
        applicationContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        applicationContext = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                onCallInit(call, result);
                break;
            case "catWithInfo":
                onCallCatWithInfo(call, result);
                break;
            case "startEvent":
                onCallStartEvent(call, result);
                break;
            case "addEvent":
                onCallAddEvent(call, result);
                break;
            case "sendEvent":
                onCallSendEvent(call, result);
                break;
            case "sendCustomValues":
                onCallSendCustomValues(call, result);
                break;
            case "codeLog":
                onCallCodeLog(call, result);
                break;
            case "codeLogError":
                onCallCodeLogError(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Without an "appId" argument the call still succeeds but leaves monitorService as it was, so
     * later monitoring calls may still get error "400". Calling init again replaces the service
     * and its state.
     */
    private void onCallInit(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Integer appId = call.argument("appId");
        if (appId != null) {
            monitorService = new FlutterMonitorService(applicationContext, appId);
        }
        result.success(null);
    }

    /**
     * Fills a new f from named arguments and passes it to pv4; the first and third fields are
     * always zero.
     */
    private void onCallCatWithInfo(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (monitorService == null) {
            result.error("400", "monitorService is null", null);
            return;
        }
        f monitor = new f();

        monitor.a = 0L;
        monitor.b = call.argument("cmd");
        if (monitor.b == null) {
            // fall back to the last path segment of the url as the command
            String url = call.argument("url");
            // lastIndexOf returns -1 when there is no '/', so "a/b/list" gives "list" and "list"
            // stays whole. With no url the command is empty.
            monitor.b = url != null ? url.substring(url.lastIndexOf('/') + 1) : "";
        }
        monitor.c = 0;
        monitor.d = call.argument("tunnel");
        monitor.e = call.argument("businessCode");
        // A zero "businessCode" is replaced by the "networkCode" argument.
        if (monitor.e == 0) monitor.e = call.argument("networkCode");
        monitor.f = call.argument("requestBytes");
        monitor.g = call.argument("responseBytes");
        monitor.h = call.argument("respTime");
        monitor.i = call.argument("ip");
        monitor.j = call.argument("extra");

        // The rate is multiplied by 100 and truncated: 0.5 gives 50 and 0.125 gives 12. Without
        // the argument the field keeps its default.
        Number uploadSample = call.argument("uploadSample");
        if (uploadSample != null) {
            monitor.k = (int)(uploadSample.doubleValue() * 100);
        }

        monitorService.pv4(monitor);
        result.success(null);
    }

    private void onCallStartEvent(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (monitorService == null) {
            result.error("400", "monitorService is null", null);
            return;
        }
        String page = call.argument("page");
        // startTime is optional, and a Dart double is truncated by longValue. Without it the
        // one-argument startEvent overload is used.
        Number startTime = call.argument("startTime");

        if (startTime != null) {
            monitorService.startEvent(page, startTime.longValue());
        } else {
            monitorService.startEvent(page);
        }
        result.success(null);
    }

    private void onCallAddEvent(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (monitorService == null) {
            result.error("400", "monitorService is null", null);
            return;
        }
        String page = call.argument("page");
        int step = call.argument("step");
        // Read as any Number and truncated with intValue; when absent, the two-argument addEvent
        // overload is used.
        Number timeCostSum = call.argument("duration");

        if (timeCostSum != null) {
            monitorService.addEvent(page, step, timeCostSum.intValue());
        } else {
            monitorService.addEvent(page, step);
        }
        result.success(null);
    }

    private void onCallSendEvent(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (monitorService == null) {
            result.error("400", "monitorService is null", null);
            return;
        }
        String page = call.argument("page");

        monitorService.sendEvent(page);
        result.success(null);
    }

    private void onCallSendCustomValues(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (monitorService == null) {
            result.error("400", "monitorService is null", null);
            return;
        }

        // The reporter is created on the calling thread with the service's app id and the current
        // unionid, so a unionid stored later is not picked up by this batch.
        int appId = monitorService.getAppId();
        String unionid = monitorService.getUnionid();
        o monitor = new o(appId, applicationContext, unionid);
        // The arguments are cast to a list of maps; each map may hold a "values" map and a "tags"
        // map.
        List<Map> metrics = (List<Map>) call.arguments;

        Jarvis.newThread("flutter-cat", new Runnable() {
            @Override
            public void run() {
                for (Map metric : metrics) {
                    Map<Object, Object> values = (Map<Object, Object>) metric.get("values");
                    Map<Object, Object> tags = (Map<Object, Object>) metric.get("tags");

                    if (values != null) {
                        for (Map.Entry<Object, Object> value : values.entrySet()) {
                            // A single number becomes a one-element float list, and a list keeps
                            // only its Number elements, so [1, "x", 2.5] becomes [1.0, 2.5].
                            // Values of any other type are skipped.
                            if (value.getValue() instanceof Number) {
                                List<Float> value_list = Collections.singletonList(((Number) value.getValue()).floatValue());
                                monitor.a(value.getKey().toString(), value_list);
                            } else if (value.getValue() instanceof List) {
                                List<Float> value_list = new ArrayList<>();
                                for (Object obj : (List) value.getValue()) {
                                    if (obj instanceof Number) {
                                        value_list.add(((Number) obj).floatValue());
                                    }
                                }
                                monitor.a(value.getKey().toString(), value_list);
                            }
                        }
                    }
                    if (tags != null) {
                        for (Map.Entry<Object, Object> tag : tags.entrySet()) {
                            // Only String tag values are passed on; others are dropped silently.
                            if (tag.getValue() instanceof String) {
                                monitor.a(tag.getKey().toString(), (String) tag.getValue());
                            }
                        }
                    }
                    // The no-argument a() runs once per metric map, after that map's values and
                    // tags have been passed in.
                    monitor.a();
                }
            }
        }).start();
        // Replies as soon as the thread is started, so Dart never sees errors raised while the
        // metrics are processed.
        result.success(null);
    }

    private void onCallCodeLog(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String message = call.argument("message");
        String tag = call.argument("tag");

        // A null tag selects the two-argument d.a overload instead of passing the tag on.
        if (tag == null) {
            d.a(getClass(), message);
        } else {
            d.a(getClass(), tag, message);
        }
        result.success(null);
    }

    private void onCallCodeLogError(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String message = call.argument("message");

        d.b(getClass(), message);
        result.success(null);
    }
}
