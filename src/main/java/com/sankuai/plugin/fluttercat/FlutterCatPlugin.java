/*
 * Receives reporting calls from Flutter and forwards them to monitoring. Custom metrics go through
 * CatMonitor.reportMetrics, while exceptions and FPS details are uploaded as crash logs on the
 * shared monitor. The instance keeps the app id from the first call that supplies one, and the
 * UUID from the first UUID notification. It listens for UUIDs from construction until that first
 * notification or until the view is destroyed. Until a UUID arrives, uploads fetch one directly to
 * use as the fingerprint.
 */
package com.sankuai.plugin.fluttercat;

import android.content.Context;

import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.HashMap;
import java.util.List;

/**
 * flutter cat插件，用于向Cat平台上报异常信息
 *
 */
public class FlutterCatPlugin
        implements UUIDListener, MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {

    /**
     * cat异常上报方法名
     */
    private static final String reportExceptionMethod = "reportException";

    /**
     * cat自定义上报方法名
     */
    private static final String reportCustomMethod = "reportCustom";

    /**
     * FPS详情上报
     */
    private static final String reportFpsDetailMethod = "reportFpsDetail";


    private final Context context;
    /**
     * Integer.MIN_VALUE marks an app id that is not yet known. Once set, it is never reset, so
     * later appId arguments are ignored.
     */
    private int appId = Integer.MIN_VALUE;
    /**
     * Set only by notify; null means no UUID has arrived yet.
     */
    private String uuid = null;

    /**
     * 原生返回结果，表示调用成功，不代表上报成功
     */
    private static final String successResult = "success";

    /**
     * 注册插件并监听FlutterView销毁
     *
     * @param registrar 注册类
     */
    public static void register(PluginRegistry.Registrar registrar) {

        final MethodChannel channel = new MethodChannel(registrar.messenger(),
                "com.meituan.plugins/flutter_cat");

        // One instance holds the application context and serves both as the channel handler and as
        // the view-destroy listener.
        FlutterCatPlugin fcpInstance = new FlutterCatPlugin(registrar.activeContext().getApplicationContext());

        registrar.addViewDestroyListener(fcpInstance);
        channel.setMethodCallHandler(fcpInstance);
    }

    private FlutterCatPlugin(Context context) {
        this.context = context;
        // Every instance listens for UUID updates from the moment it is constructed.
        GetUUID.getInstance().addListener(this);
    }


    /**
     * flutter端调用native端方法的方法统一入口
     * 调用方法，并返回结果
     *
     * @param methodCall 调用对象
     * @param result     返回结果
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Null arguments return without any reply.
        if (methodCall == null || result == null) {
            return;
        }
        if (reportCustomMethod.equals(methodCall.method)) {
            //自定义上报
            if (appId == Integer.MIN_VALUE) {
                String appIdString = methodCall.argument("appId");
                if (appIdString != null && appIdString.length() > 0) {
                    // A non-numeric appId makes Integer.parseInt throw NumberFormatException out
                    // of the handler.
                    appId = Integer.parseInt(appIdString);
                } else {
                    // With no cached and no supplied app id, the call is answered with an error
                    // and nothing is reported.
                    result.error("reportCustom missing argument [appId]", null, null);
                    return;
                }
            }
            //上报数据录入
            HashMap<String, List<Double>> values = methodCall.argument("values");
            HashMap<String, String> tags = methodCall.argument("tags");
            //执行上报操作
            CatMonitor.getInstance().reportMetrics(context, values, tags, appId);
            result.success(successResult);
        } else if (reportExceptionMethod.equals(methodCall.method)) {
            // 异常上报
            String message = methodCall.argument("crashInfo");
            if (appId == Integer.MIN_VALUE) {
                String appIdString = methodCall.argument("appId");
                if (appIdString != null && appIdString.length() > 0) {
                    appId = Integer.parseInt(appIdString);
                } else {
                    result.error("reportException missing argument [appId]", null, null);
                    return;
                }
            }
            // 尚未收到UUID回调时主动拉取一次UUID
            String fingerprint;
            if (uuid == null) {
                // Each call made before the notification asks GetUUID again, and the result is not
                // stored in uuid.
                fingerprint = GetUUID.getInstance().getUUID(context);
            } else {
                fingerprint = this.uuid;
            }
            // The fingerprint matters only when the monitor is first created; after that, the
            // union id changes only through notify.
            CatMonitor.getInstance()
                    .getOrCreateMonitor(context, appId, fingerprint)
                    .uploadCrashLog(System.currentTimeMillis(), "Dart-Error", "", message);
            result.success(successResult);
        } else if (reportFpsDetailMethod.equals(methodCall.method)) {
            String message = methodCall.argument("fpsDetail");
            if (appId == Integer.MIN_VALUE) {
                String appIdString = methodCall.argument("appId");
                if (appIdString != null && appIdString.length() > 0) {
                    appId = Integer.parseInt(appIdString);
                } else {
                    result.error("reportException missing argument [appId]", null, null);
                    return;
                }
            }
            // 尚未收到UUID回调时主动拉取一次UUID
            String fingerprint;
            if (uuid == null) {
                fingerprint = GetUUID.getInstance().getUUID(context);
            } else {
                fingerprint = this.uuid;
            }
            CatMonitor.getInstance()
                    .getOrCreateMonitor(context, appId, fingerprint)
                    .uploadCrashLog(System.currentTimeMillis(), "FPS-Detail", "", message);
            result.success(successResult);
        } else {
            result.notImplemented();
        }
    }

    /**
     * FlutterView销毁时反注册UUID获取回调
     *
     * @param nativeView FlutterView
     * @return boolean
     */
    @Override
    public boolean onViewDestroy(FlutterNativeView nativeView) {
        GetUUID.getInstance().removeListener(this);
        // Returning false means the plugin does not keep the native view for itself.
        return false;
    }

    @Override
    public void notify(Context context, String uuid) {
        this.uuid = uuid;
        // A monitor that already exists was created with an older fingerprint, so the new UUID is
        // pushed into it.
        FlutterCatMonitor monitor = CatMonitor.getInstance().getMonitor();
        if (monitor != null) {
            monitor.setUnionid(uuid);
        }
        // Only the first notification is handled, because the listener removes itself here.
        GetUUID.getInstance().removeListener(this);
    }
}
