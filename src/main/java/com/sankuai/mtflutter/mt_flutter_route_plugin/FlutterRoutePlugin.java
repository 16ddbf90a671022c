/*
 * Connects a Flutter method channel to native page routing, broadcast messaging and monitoring.
 * Attaching to an engine registers this object as the handler of a named channel and gives the
 * same channel to the route container manager; detaching clears both. onMethodCall sends each
 * method name to one private handler, and the activity binding tracked by the ActivityAware
 * callbacks decides which Context openUrl uses. Publish, subscribe and unsubscribe calls are
 * posted to a main-looper handler, and their Result is passed on to the broadcast helper.
 */
package com.sankuai.mtflutter.mt_flutter_route_plugin;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionInfo;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionMonitor;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.Event;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.MonitorCenter;
import com.sankuai.mtflutter.mt_flutter_route.subscription.BroadcastHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lifecycle callbacks set the channel, application context and activity binding fields, and
 * the call handlers read them, so a handler's behaviour depends on which callbacks have run.
 */
public class FlutterRoutePlugin implements
        FlutterPlugin,
        ActivityAware,
        MethodChannel.MethodCallHandler {
    /**
     * The Dart side must open a MethodChannel with exactly this name, or none of its calls reach
     * this handler.
     */
    private static final String CHANNEL_NAME = "com.sankuai.mtflutter/route_call";

    private MethodChannel mChannel;
    private Context mApplicationContext;
    private ActivityPluginBinding mActivityBinding;
    /**
     * Used only inside the runnables that the publish, subscribe and unsubscribe handlers post to
     * the main looper.
     */
    private final BroadcastHelper mBroadcastHelper = new BroadcastHelper();
    /**
     * Bound to the main looper, so broadcast work runs on the Android main thread whatever thread
     * the channel call arrived on.
     */
    private final Handler mChannelHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mApplicationContext = binding.getApplicationContext();
        mChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        mChannel.setMethodCallHandler(this);
        // The container manager gets this same channel, so native-to-Dart traffic from it also
        // uses this channel name.
        RouteManager.getInstance().getContainerManager()
                .setMethodChannel(mChannel);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mApplicationContext = null;
        // Clearing the handler stops further calls from reaching this instance, and the container
        // manager's channel is cleared as well.
        mChannel.setMethodCallHandler(null);
        RouteManager.getInstance().getContainerManager()
                .setMethodChannel(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // Each method name maps to one private handler, which is responsible for completing
        // result; any unlisted name replies notImplemented, which Dart sees as a
        // MissingPluginException.
        switch (call.method) {
            case "openUrl": {
                onCallOpenUrl(call, result);
            }
            break;
            case "closePage": {
                onCallClosePage(call, result);
            }
            break;
            case "setResult": {
                onCallSetResult(call, result);
            }
            break;
            case "publish": {
                onCallPublish(call, result);
            }
            break;
            case "subscribe": {
                onCallSubscribe(call, result);
            }
            break;
            case "unsubscribe": {
                onCallUnsubscribe(call, result);
            }
            break;
            case "retrievePage": {
                onCallRetrievePage(call, result);
            }
            break;
            case "fetchInitData": {
                onCallFetchInitData(call, result);
            }
            break;
            case "reportPageLoad": {
                onCallReportPageLoad(call, result);
            }
            break;
            case "reportPageFullLoad": {
                onCallReportPageFullLoad(call, result);
            }
            break;
            case "reportFps": {
                onCallReportFps(call, result);
            }
            break;
            case "reportException": {
                onCallReportException(call, result);
            }
            break;
            default: {
                result.notImplemented();
            }
            break;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Logger.log("onAttachedToActivity");
        // getCurrentContext prefers this binding's activity over the application context.
        mActivityBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        Logger.log("onDetachedFromActivity");
        // Once the binding is dropped, openUrl falls back to the application context until an
        // activity attaches again.
        if (mActivityBinding != null) {
            mActivityBinding = null;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // The binding of the recreated activity replaces the old one, so pages open from the new
        // activity.
        mActivityBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        if (mActivityBinding != null) {
            mActivityBinding = null;
        }
    }

    /**
     * Checks the url and a context, then asks the container manager to open a page; the Dart
     * result is completed later, when the listener fires, not when this method returns.
     */
    private void onCallOpenUrl(MethodCall call, final MethodChannel.Result result) {
        String url = call.argument("url");
        Object data = call.argument("data");
        // A missing requestCode defaults to 0.
        int requestCode = call.argument("requestCode") != null ?
                (Integer) call.argument("requestCode") : 0;

        Context context;
        // A null or empty url replies error "-2" with the bad value in the details and opens
        // nothing.
        if (url == null || url.isEmpty()) {
            result.error("-2", "目标路径类型不正确", "跳转目标路径必须为字符串类型，当前值为 " + url);
        } else if ((context = getCurrentContext()) == null) {
            result.error("-3", "当前 context 为空", null);
        } else {
            RouteManager.getInstance()
                    .getContainerManager()
                    .openContainer(context, url, data, requestCode,
                            new ContainerManager.OnResultListener() {
                                @Override
                                public void onResult(int code, Object data) {
                                    // Code and data go back as one map, e.g. onResult(1, "x")
                                    // replies {code: 1, data: "x"}.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("code", code);
                                    map.put("data", data);
                                    result.success(map);
                                }
                            });
        }
    }

    private void onCallClosePage(@NonNull MethodCall call, final MethodChannel.Result result) {
        String pageId = call.argument("pageId");
        // The reply is success whether or not the id matched a page; an unknown id is only logged,
        // so Dart cannot tell from the reply.
        if (!RouteManager.getInstance().getContainerManager().closePageById(pageId)) {
            Logger.log("[onCallClosePage] invalid page id: " + pageId);
        }
        result.success(null);

    }

    private void onCallSetResult(@NonNull MethodCall call, final MethodChannel.Result result) {
        String pageId = call.argument("pageId");
        // A null page id is logged and answered with success rather than an error, and nothing is
        // passed to the container manager.
        if (pageId == null) {
            Logger.log("[onCallSetResult] invalid page id: ");
            result.success(null);
            return;
        }
        // Example: {pageId: "p1", data: "x"} with no code calls setResult("p1", 0, "x").
        int code = call.argument("code") != null ?
                (Integer) call.argument("code") : 0;
        Object data = call.argument("data");

        RouteManager.getInstance().getContainerManager().setResult(pageId, code, data);
        result.success(null);

    }

    /**
     * Captures the arguments as finals and defers the send to the main thread; result is not
     * completed here but handed to the helper inside the runnable.
     */
    private void onCallPublish(MethodCall call, final MethodChannel.Result result) {
        final String action = call.argument("action");
        final Object data = call.argument("data");
        final Integer channel = call.argument("channel");
        Logger.log("onCallPublish: action = " + action + ", data = " + data);
        mChannelHandler.post(new Runnable() {
            @Override
            public void run() {
                mBroadcastHelper.sendBroadcast(mApplicationContext, channel, action, data, result);
            }
        });
    }

    /**
     * The helper also receives the channel itself, along with the numeric channel argument and the
     * action, for use when it subscribes.
     */
    private void onCallSubscribe(MethodCall call, final MethodChannel.Result result) {
        final String action = call.argument("action");
        final Integer channel = call.argument("channel");
        Logger.log("onCallSubscribe: action = " + action + ", channel = " + channel);
        mChannelHandler.post(new Runnable() {
            @Override
            public void run() {
                mBroadcastHelper.subscribeBroadcast(mApplicationContext, mChannel, channel, action, result);
            }
        });
    }

    /**
     * Only the action is passed to the helper; no channel number is read for unsubscribing.
     */
    private void onCallUnsubscribe(MethodCall call, final MethodChannel.Result result) {
        final String action = call.argument("action");
        Logger.log("onCallUnsubscribe: action = " + action);
        mChannelHandler.post(new Runnable() {
            @Override
            public void run() {
                mBroadcastHelper.unsubscribeBroadcast(mApplicationContext, action, result);
            }
        });
    }

    /**
     * Unlike the other handlers, the arguments are a bare String page id, not a map; any other
     * type replies error "-4", and an unknown id replies null.
     */
    private void onCallRetrievePage(MethodCall call, final MethodChannel.Result result) {
        if (call.arguments instanceof String) {
            String pageId = (String) call.arguments;
            RouteManager manager = RouteManager.getInstance();
            FlutterPageConfig config = manager.getContainerManager().fetchPageInfoById(pageId);
            if (config != null) {
                result.success(config.toMap());
            } else {
                result.success(null);
            }
        } else {
            result.error("-4", "arguments must be string", null);
        }
    }

    /**
     * Replies with init data; triggerPageUpdate is called before the reply is sent.
     */
    private void onCallFetchInitData(MethodCall call, final MethodChannel.Result result) {
        RouteManager manager = RouteManager.getInstance();

        HashMap<String, Object> map = new HashMap<>();
        // 返回环境配置信息
        map.put("urlPrefix", manager.getConfig().getUrlPrefix());
        // 返回当前的应用生命周期
        if (ProcessLifecycleOwner.get().getLifecycle()
                .getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // The key is left out rather than set to another value, so Dart must read its absence
            // as not resumed.
            map.put("appLifecycle", "resumed");
        }
        // 触发当前页面跟新消息（如果有）
        manager.getContainerManager().triggerPageUpdate();
        // 返回初始化数据
        result.success(map);
    }


    /**
     * Reports first-frame timings as a PAGE_LOAD_FIRST_FRAME event keyed by page id; non-numeric
     * timings and an empty patched channel are dropped silently instead of causing an error.
     */
    private void onCallReportPageLoad(MethodCall call, MethodChannel.Result result) {
        String pageId = call.argument("pageId");
        Object loadTime = call.argument("loadTime");
        Object renderTime = call.argument("renderTime");
        String patchedChannel = call.argument("patchedChannel");
        Event event = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_FIRST_FRAME", pageId);
        Map<String, Object> customerValues = new HashMap<>();
        // flutter展示第一帧时间
        if (loadTime instanceof Number) {
            customerValues.put("loadTime", loadTime);
        }
        // flutter渲染第一帧时间
        if (renderTime instanceof Number) {
            customerValues.put("renderTime", renderTime);
        }
        // 补丁渠道
        if (!TextUtils.isEmpty(patchedChannel)) {
            customerValues.put("patchedChannel", patchedChannel);
        }
        event.setCustomerValues(customerValues);
        MonitorCenter.getInstance().collect(event);
        result.success(null);
    }

    /**
     * Same shape as the first-frame report; e.g. {loadTime: 120, status: "ok"} yields customer
     * values {loadTime: 120}, because status is kept only when numeric.
     */
    private void onCallReportPageFullLoad(MethodCall call, MethodChannel.Result result) {
        String pageId = call.argument("pageId");
        Object loadTime = call.argument("loadTime");
        Object status = call.argument("status");
        Event event = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_FIRST_SCREEN", pageId);
        Map<String, Object> customerValues = new HashMap<>();
        if (loadTime instanceof Number) {
            customerValues.put("loadTime", loadTime);
        }
        if (status instanceof Number) {
            customerValues.put("status", status);
        }
        event.setCustomerValues(customerValues);
        MonitorCenter.getInstance().collect(event);
        result.success(null);
    }

    private void onCallReportFps(MethodCall call, MethodChannel.Result result) {
        String pageId = call.argument("pageId");
        List<Integer> samples = call.argument("samples");
        List<Integer> renderSamples = call.argument("renderSamples");
        List<Integer> scrollSamples = call.argument("scrollSamples");
        Event event = new Event(Event.EventType.FPS, "FPS_COLLECT", pageId);
        Map<String, Object> customerValues = new HashMap<>();
        // 添加FPS采样数据
        customerValues.put("samples", samples);
        customerValues.put("renderSamples", renderSamples);
        customerValues.put("scrollSamples", scrollSamples);
        event.setCustomerValues(customerValues);
        MonitorCenter.getInstance().collect(event);
        result.success(null);
    }

    private void onCallReportException(MethodCall call, MethodChannel.Result result) {
        String exception = call.argument("exception");
        String stack = call.argument("stack");

        // This is the only report handler that rejects input; a missing exception or stack replies
        // error "500" and nothing is reported.
        if (exception == null || stack == null) {
            result.error("500", "Exception or stack cannot be null", null);
            return;
        }

        // library and userInfo are optional and passed to DartExceptionInfo as they are, possibly
        // null.
        String library = call.argument("library");
        Map userInfo = call.argument("userInfo");

        DartExceptionInfo exceptionInfo = new DartExceptionInfo(exception, stack, library, userInfo);
        DartExceptionMonitor.getInstance().reportException(exceptionInfo);

        result.success(null);
    }

    /**
     * Reads the field once into a local so the null check and the use see the same binding;
     * returns null only when neither a binding nor an application context is set, which openUrl
     * reports as "-3".
     */
    private Context getCurrentContext() {
        ActivityPluginBinding binding = mActivityBinding;
        if (binding != null) {
            return binding.getActivity();
        }
        return mApplicationContext;
    }
}
