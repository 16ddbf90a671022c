/*
 * Receives Dart exceptions from the engine and decides which ones reach the reporter. It is a
 * single instance, and init must run first: init creates the reporter, hooks the FlutterJNI
 * exception callback and subscribes to a remote filter config. Each exception is then resolved
 * into a DartExceptionInfo and passes a per-method two-hour throttle and the remote ignore rules.
 * It is dropped unless a named page config exists, and otherwise goes to the reporter with that
 * page's channel. Route push/pop records and foreground/background changes are forwarded to the
 * same reporter.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LruCache;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.mtflutter.mt_flutter_route.config.RouteConfigProvider;
import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DartExceptionMonitor {

    private static final DartExceptionMonitor instance = new DartExceptionMonitor();

    public static DartExceptionMonitor getInstance() {
        return instance;
    }

    // 垃圾堆栈过滤配置信息
    @NonNull
    private JSONObject filterConfig = new JSONObject();

    // 异常频率控制
    private final LruCache<String, Long> methodCache = new LruCache<>(50);

    private DartExceptionReporter reporter;

    private boolean didInit = false;

    /**
     * 初始化异常反馈逻辑、监控公开接口
     */
    public void init(@NonNull final RouteConfigProvider configProvider, @NonNull ModuleInfo moduleInfo) {
        // A second call is ignored even with a different provider or module info, so the first
        // reporter stays in use.
        if (didInit) {
            // 已初始化完毕，直接返回
            return;
        }

        reporter = new DartExceptionReporter(configProvider, moduleInfo);

        FlutterJNI flutterJNI = RouteManager.getInstance().getFlutterJNI();
        if (flutterJNI != null) {
            flutterJNI.setExceptionCallback(new FlutterJNI.DartExceptionCallback() {
                @Override
                public void onExceptionReport(String error, String stackTrace) {
                    // Nulls become empty strings because DartExceptionInfo requires non-null error
                    // and stack text.
                    error = error == null ? "" : error;
                    stackTrace = stackTrace == null ? "" : stackTrace;
                    reportException(DartExceptionInfo.resolve(error, stackTrace));
                }
            });
        }

        // 远程配置堆栈过滤模块
        Horn.register("mtf_exception_filter", new HornCallback() {
            @Override
            public void onChanged(boolean isOK, String result) {
                if (isOK && !TextUtils.isEmpty(result)) {
                    try {
                        filterConfig = new JSONObject(result);
                    } catch (JSONException e) {
                        Logger.log(e);
                    }
                }
            }
        });
        // Set only after both registrations, and reportException, onBackground and onForeground do
        // nothing until then.
        didInit = true;
    }

    /**
     * Fixed prefixes are checked first and remote system_prefixes second, so
     * "dart:async/zone.dart" counts as system without any config.
     */
    boolean isFromSystemLibrary(@NonNull String module) {
        String[] systemModules = {"package:flutter/", "dart:", "package:provider/"};
        for (String sm : systemModules) {
            if (module.startsWith(sm)) {
                return true;
            }
        }

        try {
            JSONArray jsonArray = filterConfig.getJSONArray("system_prefixes");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (module.startsWith(jsonArray.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }

        return false;
    }

    public static final String LOG_TYPE_POP = "[POP]";
    public static final String LOG_TYPE_PUSH = "[PUSH]";

    /**
     * 录制当前访问堆栈信息
     */
    public void logRoute(@NonNull String routeStack, @NonNull String opType) {
        // Records are formatted as "yyyy-MM-dd HH:mm:ss <routeStack> <opType>" in the device's
        // local time.
        long logTime = System.currentTimeMillis();
        String operation = DateFormat.format("yyyy-MM-dd HH:mm:ss", logTime).toString();
        String message = String.format("%s %s %s", operation, routeStack, opType);
        reporter.logRouteEvent(message);
    }

    /**
     * 异常反馈，通过Cat和Babel进行反馈
     */
    public void reportException(@NonNull DartExceptionInfo exception) {
        if (!didInit) {
            return;
        }

        if (!prepareToReport(exception)) {
            return;
        }
        // The top container's page config is used, since an id of null asks for the top page.
        ContainerManager cm = RouteManager.getInstance().getContainerManager();
        FlutterPageConfig config = cm.getPageConfigByIdOrTop(null);
        // This check runs after prepareToReport has stored the method's timestamp, so an exception
        // dropped here for lacking a page still blocks its method for two hours.
        if (config == null || TextUtils.isEmpty(config.name)) {
            return;
        }

        String channel = cm.determineChannelForReporting(config, AppProvider.getFlutterModuleName());

        // 异常反馈
        reporter.sendReport(exception, config.name, channel);
    }

    /**
     * 上报前预处理，过滤不需要反馈的堆栈信息
     */
    private boolean prepareToReport(@NonNull final DartExceptionInfo exception) {
        String method = exception.method;
        Long lastTime = methodCache.get(method);
        // 120 * 60 * 1000 is 7,200,000 ms, i.e. two hours since the last accepted report of the
        // same method.
        if (lastTime != null && System.currentTimeMillis() - lastTime < 120 * 60 * 1000) {
            return false;
        }

        if (shouldIgnoreByRemoteConfig(exception)) {
            return false;
        }

        // The timestamp is stored only when both filters pass, so exceptions ignored by remote
        // rules do not start the throttle window.
        methodCache.put(method, System.currentTimeMillis());
        return true;
    }

    /**
     * 根据配置过滤堆栈
     */
    private boolean shouldIgnoreByRemoteConfig(DartExceptionInfo exception) {
        try {
            // Each rule may hold library, error and stack fields. Every field present must match,
            // and any mismatch skips to the next rule, so a rule with none of the three never
            // matches.
            JSONArray jsonArray = filterConfig.getJSONArray("innocent_errors");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean ignore = false;
                // Compared with TextUtils.equals, so an exception with a null libraryName never
                // matches a non-null library value.
                if (jsonObject.has("library") && !jsonObject.isNull("library")) {
                    String libraryName = jsonObject.getString("library");
                    if (TextUtils.equals(exception.libraryName, libraryName)) {
                        ignore = true;
                    } else {
                        continue;
                    }
                }

                if (jsonObject.has("error") && !jsonObject.isNull("error")) {
                    String error = jsonObject.getString("error");
                    // Plain substring match, so {"error":"timeout"} ignores any error containing
                    // "timeout".
                    if (exception.error.contains(error)) {
                        ignore = true;
                    } else {
                        continue;
                    }
                }

                if (jsonObject.has("stack") && !jsonObject.isNull("stack")) {
                    String stack = jsonObject.getString("stack");
                    Pattern pattern;
                    try {
                        // A rule whose pattern does not compile is skipped rather than aborting
                        // the remaining rules.
                        pattern = Pattern.compile(stack, Pattern.MULTILINE);
                    } catch (PatternSyntaxException e) {
                        Logger.log(e);
                        continue;
                    }
                    Matcher matcher = pattern.matcher(exception.stackTrace);
                    // find() with MULTILINE lets ^ and $ anchor at any stack line, and a match
                    // anywhere suffices.
                    if (matcher.find()) {
                        ignore = true;
                    } else {
                        continue;
                    }
                }

                if (ignore) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A malformed entry, for example one that is not an object, ends the scan here and the
            // exception is reported.
            Logger.log(e);
        }

        return false;
    }

    // app切到后台
    public void onBackground() {
        if (didInit) {
            reporter.onBackground();
        }
    }

    // app切到前台
    public void onForeground() {
        if (didInit) {
            reporter.onForeground();
        }
    }
}
