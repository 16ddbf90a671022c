/*
 * Owns a session-level method channel whose name the caller supplies. The only handled call,
 * "session#dispose", disposes the map and sets resumeReloadDisabled, and any other method gets
 * notImplemented. On init it tells Dart whether to reload the map on resume and stores the
 * opposite flag.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class QcsSessionMethodChannel implements MethodChannel.MethodCallHandler {
    private QcsMap map;
    protected MethodChannelProxy channelProxy;
    private Context context;

    public QcsSessionMethodChannel(Context context, QcsMap map) {
        this.context = context;
        this.map = map;
    }

    public void init(PluginRegistry.Registrar registrar, String channelName, Map<String, Object> arguments) {
        Logger.logDebug("[QcsSessionMethodChannel] init");
        channelProxy = new MethodChannelProxy(new MethodChannel(registrar.messenger(), channelName));
        channelProxy.setMethodCallHandler(this);
        // Invokes through channelProxy, so it must follow the proxy's creation above.
        reportReloadMapWhenResume();
        resumeReloadDisabled = !isReloadMapWhenResume();
    }

    public void uninit() {
        Logger.logDebug("[QcsSessionMethodChannel] uninit");
        if (channelProxy != null) {
            channelProxy.setMethodCallHandler(null);
            channelProxy = null;
        }
        context = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
       Logger.logDebug("[QcsSessionMethodChannel] onMethodCall " + call.method);
        if ("session#dispose".equals(call.method)) {
            Logger.logDebug("[QcsSessionMethodChannel] onMethodCall > dispose");
            resumeReloadDisabled = true;
            // The map is disposed, but the channel stays bound until uninit is called.
            map.dispose();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * False until init sets it to the negated device check; session#dispose forces it true.
     */
    protected boolean resumeReloadDisabled;

    private void reportReloadMapWhenResume() {
        Logger.logDebug("[QcsSessionMethodChannel] setReloadMapWhenResume");
        boolean tIsReloadMapWhenResume = isReloadMapWhenResume();
        Logger.logDebug("[QcsSessionMethodChannel] setReloadMapWhenResume > tIsReloadMapWhenResume: " + tIsReloadMapWhenResume);
        Map<String, Object> tArgument = new HashMap<>(1);
        tArgument.put("isReloadMapWhenResume", tIsReloadMapWhenResume);
        channelProxy.invokeMethod("session#setReloadMapWhenResume", tArgument);
    }

    private boolean isReloadMapWhenResume() {
        Logger.logDebug("[QcsSessionMethodChannel] isReloadMapWhenResume -> sdk_int: " + Build.VERSION.SDK_INT + ", release: " + Build.VERSION.RELEASE);
        // Both must match: API level 22 with a release other than "5.1.1" returns false.
        return Build.VERSION.SDK_INT == 22 && "5.1.1".equals(Build.VERSION.RELEASE);
    }

}
