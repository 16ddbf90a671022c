/*
 * Receives analytics calls from Flutter over a method channel and writes each one as an event to a
 * statistics channel. Click and exposure calls go through FlutterOceanBuilder, which checks the
 * ids and then sends a model click or view. Page view and page disappear calls go straight to its
 * static trackers. Every branch needs a non-empty channel argument and copies val into a new map
 * before use.
 */
package com.sankuai.plugin.flutter_lx;

import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * flutter lx插件，用于向Ocean上报lx数据
 */
public class FlutterLxPlugin implements MethodChannel.MethodCallHandler {

    /**
     * plugin的名字
     */
    private static final String channelName = "com.meituan.plugins/flutter_lx";

    /**
     * 曝光埋点方法名
     */
    private static final String viewTrackMethod = "viewTrack";

    /**
     * PV埋点方法名
     */
    private static final String pageTrackMethod = "pageTrack";

    /**
     * 点击埋点方法名
     */
    private static final String clickEventMethod = "clickEvent";

    /**
     * 页面消失埋点方法名
     */
    private static final String pageDisappearMethod = "pageDisappear";

    /**
     * 原生返回结果，表示调用成功，不代表上报成功
     */
    private static final String successResult = "success";

    /**
     * 注册插件
     * @param registrar 注册类
     */
    public static void register(PluginRegistry.Registrar registrar) {

        // Binds the handler to the channel name the Dart side must use; each registration creates
        // a new channel and a new handler instance that holds no state.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), channelName);
        channel.setMethodCallHandler(new FlutterLxPlugin());
    }
    /**
     * Private, so instances come only from register.
     */
    private FlutterLxPlugin(){}//no instance

    /**
     * flutter端调用native端方法的方法统一入口
     * 调用方法，并返回结果
     * @param call 调用对象
     * @param result 返回结果
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Every call is logged with its method, its arguments and a millisecond timestamp before
        // dispatch, including calls to unknown methods.
        Log.d(FlutterLxPlugin.class.getSimpleName(), "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "]" + System.currentTimeMillis());
        // Every branch reads the same argument keys: pageInfoKey, cid, bid, channel and val.
        if (clickEventMethod.equals(call.method)) {//点击上报
            final String pageInfoKey = call.argument("pageInfoKey");
            final String cid = call.argument("cid");
            final String bid = call.argument("bid");
            final String channel = call.argument("channel");
            final Map<String, Object> val = call.argument("val");
            // A null or empty channel throws IllegalArgumentException out of onMethodCall before
            // any reply is sent.
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            // val is copied into a fresh HashMap, so the builder receives this copy rather than
            // the map decoded from the Flutter call.
            HashMap<String, Object> params = new HashMap<>();
            params.putAll(val);

            // build requires cid to start with c and bid with b, so cid abc throws
            // IllegalArgumentException and nothing is written.
            FlutterOceanBuilder.create(pageInfoKey, cid, bid)
                    .setChannel(channel)
                    .addParams(params)
                    .build()
                    .sendModelClick();

            result.success(successResult);
        } else if (pageTrackMethod.equals(call.method)) {// 页面浏览(PV)上报
            final String pageInfoKey = call.argument("pageInfoKey");
            final String cid = call.argument("cid");
            final String bid = call.argument("bid");
            final String channel = call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            final Map<String, Object> val = call.argument("val");
            HashMap<String, Object> params = new HashMap<>();
            params.putAll(val);

            FlutterOceanBuilder.create(pageInfoKey, cid, bid)
                    .setChannel(channel);

            // Page views skip build, so cid and bid are not checked for their prefixes; the static
            // tracker writes pageInfoKey, cid and params to the channel.
            FlutterOceanBuilder.trackPageView(pageInfoKey, cid, channel, params);

            result.success(successResult);
        } else if (viewTrackMethod.equals(call.method)) { // 视图曝光上报
            final String pageInfoKey = call.argument("pageInfoKey");
            final String cid = call.argument("cid");
            final String bid = call.argument("bid");
            final String channel = call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            final Map<String, Object> val = call.argument("val");
            HashMap<String, Object> params = new HashMap<>();
            params.putAll(val);

            // Exposure uses the same build path as clicks and ends in a model view write.
            FlutterOceanBuilder.create(pageInfoKey, cid, bid)
                    .setChannel(channel)
                    .addParams(params)
                    .build()
                    .sendModelView();

            result.success(successResult);
        }  else if (pageDisappearMethod.equals(call.method)) { //页面消失上报
            final String pageInfoKey = call.argument("pageInfoKey");
            final String cid = call.argument("cid");
            final String bid = call.argument("bid");
            final String channel = call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            final Map<String, Object> val = call.argument("val");
            HashMap<String, Object> params = new HashMap<>();
            params.putAll(val);

            FlutterOceanBuilder.create(pageInfoKey, cid, bid).setChannel(channel);

            // Like page views, the disappear event skips build and its prefix checks.
            FlutterOceanBuilder.trackPageDisappear(pageInfoKey, cid, channel, params);

            result.success(successResult);
        } else {
            // Any other method name is answered as not implemented.
            result.notImplemented();
        }
    }
}
