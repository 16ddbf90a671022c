/*
 * Builds crash records from log text plus the global environment, then either sends each record at
 * once as a tagged log or stores it in the metrics cache for later sending. register installs an
 * exception handler whose reporter sends every captured crash into recordCrash with deferred,
 * cached reporting. unregister removes the handler that register stored, so register must run
 * first. recordCrashDefaultId passes no guid, which makes recordCrash generate a random UUID for
 * the record.
 */
package com.meituan.metrics.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.ExceptionHandlerManager;
import com.meituan.snare.ReportData;
import com.meituan.snare.Reporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CrashStatistics {
    private static final String TAG = "CrashStatistics";
    private Context context;
    /**
     * Set by register and read by unregister and getExceptionHandler; it stays null until register
     * has run.
     */
    private ExceptionHandler exceptionHandler;

    public CrashStatistics(Context context) {
        this.context = context;
    }

    /**
     * Sends one entity as a log tagged catchexception on the fe_perf_report channel, stamped with
     * the entity's own time rather than the send time, and signed with the environment token; a
     * null entity or environment drops it silently.
     */
    private void reportEntity(CrashEntity crashEntity) {
        if (crashEntity == null) {
            return;
        }
        Environment environment = Metrics.getEnvironment();
        if (environment == null) {
            return;
        }
        Log.Builder builder = new Log.Builder(crashEntity.getLog());
        builder.tag("catchexception");
        builder.ts(crashEntity.getTs());
        builder.reportChannel("fe_perf_report");

        // Extra fields travel under fixed keys in the optional map, so renaming a key changes the
        // fields the report carries.
        Map<String, Object> optionalMap = new HashMap<>();

        optionalMap.put("guid", crashEntity.getGuid());
        optionalMap.put("c_activity_name", crashEntity.getActivity());
        optionalMap.put("crashVersion", crashEntity.getVersion());
        optionalMap.put("ch", crashEntity.getCh());
        optionalMap.put("cityid", crashEntity.getCity());
        optionalMap.put("net", crashEntity.getNet());
        optionalMap.put("option", crashEntity.getOption());

        builder.token(environment.getToken());
        builder.optional(optionalMap);

        Babel.log(builder.build());
    }

    /**
     * record crash info.
     */
    public void recordCrash(String logString, Environment env, String currentViewName
            , String guid, boolean isMainThread, boolean instantReport) {
        // Without an environment nothing is recorded: the crash is neither sent nor cached.
        if (env == null) {
            return;
        }
        CrashEntity crashEntity = new CrashEntity();
        crashEntity.setTs(TimeUtil.currentTimeMillis());
        crashEntity.setLog(logString);
        // A null or empty guid is replaced by a fresh random UUID, so every record carries an id.
        crashEntity.setGuid(TextUtils.isEmpty(guid) ? UUID.randomUUID().toString() : guid);
        crashEntity.setVersion(env.getAppVersion());
        crashEntity.setUuid(env.getUuid() == null ? "" : env.getUuid());
        // The activity field joins the lifecycle event dump with a page name: the caller's view
        // name when given, otherwise the lifecycle manager's current page.
        crashEntity.setActivity(MetricsActivityLifecycleManager.dumpEvents() + (TextUtils.isEmpty(currentViewName) ? MetricsActivityLifecycleManager.currentPage : currentViewName));
        String apkhash = env.getApkHash();
        JSONObject customJsonObj = env.getCustomOptions();
        // apkHash is added to the custom options only when non-empty, and a failing put is
        // swallowed so the crash is still recorded without it.
        if (!TextUtils.isEmpty(apkhash)) {
            try {
                customJsonObj.put("apkHash", apkhash);
            } catch (Throwable e) {
            }
        }
        crashEntity.setOption(customJsonObj.toString());
        crashEntity.setCh(env.getCh());
        crashEntity.setCity(env.getCityId());
        crashEntity.setNet(env.net);
        crashEntity.setOs(env.getOsVersion());

        LogUtil.debug(TAG, crashEntity.toString());

        // instantReport true sends the record now through reportEntity; false hands it to the
        // cache manager instead.
        if (instantReport) {
            reportEntity(crashEntity);
        } else {
            MetricsCacheManager.getInstance().saveCrash(crashEntity);
        }
    }

    public void recordCrashDefaultId(String logString, Environment env, String currentViewName
            , boolean isMainThread, boolean instantReport) {
        recordCrash(logString, env, currentViewName, null, isMainThread, instantReport);
    }

    /**
     * Builds a handler named metrics with the configured crash strategy and registers it; its
     * reporter reads the environment at report time and caches crashes rather than sending them.
     * Always returns true.
     */
    public boolean register() {
        ExceptionHandler.Builder exceptionHandlerBuilder = new ExceptionHandler.Builder(context, new Reporter() {
            @Override
            public void report(ReportData reportData) {
                recordCrash(reportData.getLog(), Metrics.getEnvironment(), null, reportData.getGuid(),
                        true, false);
            }
        });
        exceptionHandlerBuilder.setName("metrics");
        exceptionHandlerBuilder.setStrategy(Metrics.getInstance().getConfig().getCrashStrategy());
        exceptionHandler = exceptionHandlerBuilder.build();
        ExceptionHandlerManager.register(exceptionHandler);
        return true;
    }

    /**
     * Passes the stored handler as is, so before register it passes null; always returns true.
     */
    public boolean unregister() {
        ExceptionHandlerManager.unregister(exceptionHandler);
        return true;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
}
