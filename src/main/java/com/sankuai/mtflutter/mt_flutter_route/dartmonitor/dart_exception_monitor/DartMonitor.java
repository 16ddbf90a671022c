/*
 * Process singleton that sends Dart exception reports through the Babel logging library. init runs
 * once, storing the application context and an Environment built from the host's DartConfig.
 * reportImmediately posts a task on ThreadManager's network thread. That task builds a log entry
 * with the raw crash text as its body, device, app and module fields, and a short message taken
 * from the stack trace. Calls before init are logged and dropped.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DartMonitor {

    private static final String TAG = "DartMonitor";
    private static final String DART_TYPE = "fmp";
    private static DartMonitor sInstance;
    private Context mContext;
    private DartConfig mLocalConfig;
    private Environment mEnvironment;

    public Context getContext() {
        return mContext;
    }

    public static DartMonitor getInstance() {
        // Double-checked locking creates the instance on first use.
        if (sInstance == null) {
            synchronized (DartMonitor.class) {
                if (sInstance == null) {
                    sInstance = new DartMonitor();
                }
            }
        }
        return sInstance;
    }

    private DartMonitor() {
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public DartMonitor init(Context context, @NonNull DartConfig localConfig) {
        // A non-null context marks init as done. Repeat calls keep the first config and return
        // this.
        if (mContext != null) {
            Log.e(TAG, "dartexceptionmonitor already init");
            return this;
        }
        Babel.init(context);
        this.mContext = context.getApplicationContext();
        this.mLocalConfig = localConfig;
        // Environment gets the application context and the config, and its getters fill the report
        // fields below.
        mEnvironment = new Environment(mContext.getApplicationContext(), localConfig);
        return this;
    }

    public void reportImmediately(final String exception, final String crashInfo, final String lastPage) {
        if (mEnvironment == null) {
            Log.e(TAG, "report dart exception after init");
            return;
        }
        ThreadManager.getInstance().postNet(new Runnable() {
            @Override
            public void run() {
                // This runs on the network thread, so the Environment getters are read at send
                // time, not at the time of the crash.
                com.meituan.android.common.kitefly.Log.Builder builder = new com.meituan.android.common.kitefly.Log.Builder(crashInfo);
                builder.reportChannel("fe_perf_babel_public");
                builder.tag("fmp");
                Map<String, Object> optionalMap = new HashMap<String, Object>();
                optionalMap.put("token", mEnvironment.getToken());
                optionalMap.put("lastPage", lastPage);
                // platform and os both come from mEnvironment.os.
                optionalMap.put("platform", mEnvironment.os);
                optionalMap.put("appVersion", mEnvironment.getAppVersion());
                optionalMap.put("os", mEnvironment.os);
                optionalMap.put("osVersion", mEnvironment.osVersion);
                optionalMap.put("sdkVersion", mEnvironment.sdkVersion);
                optionalMap.put("apkHash", mEnvironment.getApkHash());
                optionalMap.put("network", mEnvironment.getNet());
                optionalMap.put("city", mEnvironment.getCityId());
                optionalMap.put("uuid", mEnvironment.getUuid());
                optionalMap.put("deviceId", mEnvironment.getDeviceId());
                optionalMap.put("deviceProvider", mEnvironment.deviceProvider);
                optionalMap.put("project", mEnvironment.getAppnm());
                optionalMap.put("screen", mEnvironment.getSc());
                optionalMap.put("mccmnc", mEnvironment.getMccmnc());
                optionalMap.put("channel", mEnvironment.getCh());
                optionalMap.put("userId", mEnvironment.getUid());
                optionalMap.put("guid", mEnvironment.getGuid());
                optionalMap.put("moduleVersion", mEnvironment.getFlutterModuleVersion());
                optionalMap.put("moduleName", mEnvironment.getFlutterModuleName());
                optionalMap.put("flutterVersion", mEnvironment.getFlutterEngineVersion());
                // message and hash both get the extracted frame text, with "Unknown error" when no
                // frame line matched.
                String content = getDartReportExceptionInfo(crashInfo);
                if (TextUtils.isEmpty(content)) {
                    content = "Unknown error";
                }
                optionalMap.put("message", content);
                optionalMap.put("hash", content);
                builder.optional(optionalMap);
                builder.token(mEnvironment.getToken());
                Babel.logRT(builder.build());
            }
        });

    }

    public String getDartReportExceptionInfo(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return "";
        }
        // Matches stack frame lines of the form "#<n> <function> (<location>)", one per line,
        // using the MULTILINE anchors.
        Pattern pattern = Pattern.compile("^#\\d+\\s*(.+)\\s*\\((.+)\\)\\s*$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(errorInfo);
        boolean isFirstMesage = true;
        String result = "";
        while (matcher.find()) {
            String tmp = matcher.group(1);
            String route = matcher.group(2);
            // Example: "#0 State.setState (package:flutter/a.dart:1)\n#1 _Home.build
            // (package:app/home.dart:20)" gives "_Home.build (package:app/home.dart:20)". Group 1
            // is greedy, so it keeps the space before "(". If every frame is in package:flutter/
            // or dart:, the first frame is returned.
            if (isFirstMesage) {
                result = tmp + "(" + route + ")";
                isFirstMesage = false;
            }
            // 分析第一條不是flutter framework的消息
            if (!route.startsWith("package:flutter/") && !route.startsWith("dart:")) {
                result = tmp + "(" + route + ")";
                break;
            }
        }
        return result;
    }

}
