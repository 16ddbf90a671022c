/*
 * Resolves a string alias to a real service method through a generated annotation helper and calls
 * it by reflection. init must run first: it stores the contexts, sets up Horn and lifecycle
 * tracking, and preloads the "share" helper. invoke validates the zone and alias, then resolves
 * the helper class, the service instance and the Method. Each of these is cached in a static
 * concurrent map, so later calls skip the reflection. The call gets a trace body as its first
 * argument. Timing and result metrics are then reported asynchronously, and each failure along the
 * way is reported through the sniffer helper.
 */
package com.meituan.android.nom.lyingkit;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.nom.LyingkitConstants;
import com.meituan.android.nom.base.LyingkitKernelAnnotation;
import com.meituan.android.nom.lyingkit.sniffer.LyingkitSnifferHelper;
import com.meituan.android.nom.lyingkit.sniffer.LyingkitSnifferParams;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class LyingkitKernelImpl {

    private static final String TAG = "LyingkitKernelImpl";

    private static final String BABEL_TAG = "lyingkit-babel-tag";

    private static final boolean debugEnabled = false;

    // Context
    public static Context initContext;
    /**
     * Set once by the first successful init and read by the debuggable checks throughout invoke.
     */
    public static Context appContext;
    static Application application;

    /**
     * Helper instances keyed by kylin flag; a flag whose helper failed to load is never stored, so
     * it is retried on each lookup.
     */
    private static Map<String, LyingkitKernelAnnotation> annotationCache = new ConcurrentHashMap<>();
    /**
     * Resolved methods keyed by the full alias, including its third segment.
     */
    private static Map<String, Method> methodCache = new ConcurrentHashMap<>();
    /**
     * Service instances keyed by "service_method", the first two alias segments; concurrent maps
     * allow the unlocked reads at the start of invoke.
     */
    private static Map<String, Object> instanceCache = new ConcurrentHashMap<>();

    /**
     * Fixed pool of five threads that runs metric and log reporting off the calling thread.
     */
    private static final ExecutorService executor = Jarvis.newFixedThreadPool("lyingkit-executor", 5);

    /**
     * initContext is overwritten on every call, but the application-level setup runs only while
     * appContext or application is still null.
     */
    public static synchronized void init(@NonNull Context context) {
        initContext = context;
        if (appContext == null || application == null) {
            // A null context throws only on the first setup; once setup is done, a null context
            // just replaces initContext.
            if (context == null) {
                throw new RuntimeException("调用Lyingkit初始化方法失败");
            }
            appContext = context.getApplicationContext();
            // The cast assumes the application context is an Application, which lifecycle
            // registration needs.
            application = (Application) appContext;
            LyingkitHornHelper.init(appContext);
            LyingkitLifecycleManager.register(application);
            loadAnnotation("share");
        }
    }

    @Nullable
    public static Object invoke(final LyingkitZone zone, String alias, Object... args) {

        // 首次开始时间，单位微秒
        final long requestTrace = System.nanoTime() / 1000L;

        ignoreTime();

        // 判断zone是否可用
        if (!isZoneValid(zone)) {
            // An invalid zone always returns null here, because isZoneValid either throws
            // (debuggable, null zone) or returns false.
            return null;
        }

        // 校验alias
        //noinspection ConstantConditions
        assert zone != null;
        // Yields exactly three segments or null; only the first two are used for the service key
        // and the method alias.
        String[] protocol = parseAlias(alias, zone);
        if (protocol == null) {
            // alias不符合规范
            if (LyingkitUtils.isDebuggable(appContext)) {
                throw new RuntimeException("传入的alias参数不符合规范，请进行检查：" + alias);
            }
            return null;
        }

        // 检查参数
        checkParamCount(args);

        ignoreTime();

        if (LyingkitUtils.isDebuggable(appContext)) {
            LyingkitHornHelper.checkZone(initContext, zone);
        }

        String errorMsg;

        // 初始LyingkitTraceBody对象
        final LyingkitTraceBody traceBody = zone.getTraceBody();
        // For a nested call the zone already carries a trace body, so the recorded name is its
        // path plus "." plus the alias, for example "a.b.poi_get_x".
        LyingkitHornHelper.recordInvocation(zone, traceBody != null ? traceBody.getPath() + "." + alias : alias);

        // 根据重定向kylinFlag找到对应的模块注解生成类
        ignoreTime();
        String customKylinFlag = zone.getCustomKylinFlag();
        String serviceAlias, methodAlias;
        serviceAlias = protocol[0];
        methodAlias = protocol[1];
        // With alias "poi_get_x", the instance cache key is "poi_get", so aliases that differ only
        // in the third segment share one service instance.
        String serviceMethodCacheKey = serviceAlias + "_" + methodAlias;

        LyingkitKernelAnnotation annotationHelper = null;
        Class<?> serviceClass = null;
        Method apiMethod = methodCache.get(alias);
        Object serviceObject = instanceCache.get(serviceMethodCacheKey);
        String serviceName, apiName;
        ignoreTime();


        // On an instance cache hit the class comes from the instance, and loading the helper is
        // deferred until something else needs it.
        if (serviceObject != null) {
            serviceClass = serviceObject.getClass();
            serviceName = serviceClass.getName();
            ignoreTime();
        } else {
            annotationHelper = loadAnnotation(customKylinFlag);
            ignoreTime();
            if (annotationHelper != null) {
                // The service class stays null when no helper exists for the flag, which later
                // leads to the class_name_null report.
                serviceClass = annotationHelper.getRealServiceClass(serviceMethodCacheKey);
            }
            ignoreTime();
            serviceName = serviceClass != null ? serviceClass.getName() : "";
            ignoreTime();
        }

        ignoreTime();

        // A cached Method supplies its own name; otherwise the helper maps the alias to the real
        // API name, falling back to "" so reporting can continue.
        if (apiMethod != null) {
            apiName = apiMethod.getName();
        } else {
            // 有一些兜底逻辑，取数据为空也不影响主流程
            if (annotationHelper == null) {
                annotationHelper = loadAnnotation(customKylinFlag);
            }
            if (annotationHelper != null) {
                apiName = annotationHelper.getRealApiName(alias);
            } else {
                apiName = "";
            }
        }

        // 添加规范检查监控
        LyingkitSnifferParams params = new LyingkitSnifferParams(serviceName, apiName, zone, alias);

        ignoreTime();

        // 创建类
        synchronized (instanceCache) {
            // Re-read under the lock so that two threads missing the cache together create only
            // one instance.
            serviceObject = instanceCache.get(serviceMethodCacheKey);
            if (serviceObject == null) {
                // 缓存中没有取到
                if (serviceClass != null) {
                    try {
                        // Requires a no-arg constructor declared on the class itself;
                        // setAccessible lets a private one be used. Any failure leaves
                        // serviceObject null.
                        Constructor<?> constructor = serviceClass.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        serviceObject = constructor.newInstance();
                        instanceCache.put(serviceMethodCacheKey, serviceObject);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException
                             | InvocationTargetException e) {
                        errorMsg = "service的类名错误";
                        // service的类名错误
                        LyingkitSnifferHelper.report("class_name_error", errorMsg, params);
                    }
                } else {
                    errorMsg = "service的类名为空";
                    LyingkitSnifferHelper.report("class_name_null", errorMsg, params);
                }
            }
        }

        // Reports the missing instance, whether construction failed or no class was resolved.
        if (serviceObject == null) {
            errorMsg = "方法的加载器为空";
            LyingkitSnifferHelper.report("method_loader_null", errorMsg, params);
        }


        ignoreTime();

        // 创建方法
        synchronized (alias) {
            apiMethod = methodCache.get(alias);
            if (apiMethod == null) {
                if (serviceObject != null) {
                    if (!TextUtils.isEmpty(apiName)) {
                        try {
                            // 方法的参数类型
                            if (annotationHelper == null) {
                                annotationHelper = loadAnnotation(customKylinFlag);
                            }
                            if (annotationHelper != null) {
                                // The helper supplies the declared parameter types. The method is
                                // called with the trace body prepended, so these types must start
                                // with one that accepts it, or the reflective call fails.
                                Class<?>[] protocolArea = annotationHelper.getApiParams(alias);
                                // getDeclaredMethod matches only methods declared on the
                                // instance's exact class, not inherited ones.
                                apiMethod = serviceObject.getClass().getDeclaredMethod(apiName, protocolArea);
                                apiMethod.setAccessible(true);
                                // 将方法缓存
                                methodCache.put(alias, apiMethod);
                            }
                        } catch (NoSuchMethodException e) {
                            errorMsg = "方法名错误";
                            // 方法名错误
                            LyingkitSnifferHelper.report("method_name_error", errorMsg, params);
                        }
                    } else {
                        errorMsg = "方法名为空";
                        LyingkitSnifferHelper.report("method_name_null", errorMsg, params);
                    }
                }
            }
        }

        // Reports whenever no Method is available, including a missing instance or helper and name
        // or parameter mismatches.
        if (apiMethod == null) {
            errorMsg = "别名与真实名称映射错误";
            LyingkitSnifferHelper.report("alias_mapping_error", errorMsg, params);
        }

        ignoreTime();

        // 调用
        Object result = null;
        // The call happens only when both the method and the instance were resolved; otherwise
        // invoke returns null.
        if (apiMethod != null && serviceObject != null) {
            final LyingkitTraceBody body = new LyingkitTraceBody(zone, zone.getTraceBody(), alias)
                    .setMethodAlias(methodAlias).setApiName(apiName)
                    .setArgs(args);
            // traceBody需要插入到参数里面
            Object[] newArgs = new Object[(args != null ? args.length : 0) + 1];
            newArgs[0] = body;
            if (args != null) {
                System.arraycopy(args, 0, newArgs, 1, newArgs.length - 1);
            }
            ignoreTime();
            // 统计调用时间和做容灾
            long serviceTrace = System.nanoTime() / 1000L;
            try {
                // Access or invocation exceptions are swallowed, leaving result null, and the
                // success report is skipped.
                result = apiMethod.invoke(serviceObject, newArgs);
                errorMsg = "服务调用成功";
                LyingkitSnifferHelper.reportSuccess("service_invocation_success", errorMsg);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // 真实的接口调用失败
            }
            long responseTrace = System.nanoTime() / 1000L;

            body.setResult(result)
                    .setRequestTime(requestTrace)
                    .setServiceTime(serviceTrace)
                    .setResponseTime(responseTrace);
            // Effectively final copies so the anonymous Runnable can capture them.
            final String kylinFlag = customKylinFlag;
            final String apiName1 = apiName;
            final Object result1 = result;
            // Reporting is queued on the pool, so invoke returns without waiting for metrics or
            // logging.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Reports only when Horn enables reporting for this flag and report key, or
                    // the app is debuggable.
                    if (LyingkitHornHelper.isReportEnabled(kylinFlag, zone.getReportKey())
                            || LyingkitUtils.isDebuggable(appContext)) {
                        Map metricMap = body.toMetricMap(1);
                        Babel.logRT("lyingkit", body.getLog(), metricMap);

                        // debug模式下打印日志
                        if (LyingkitUtils.isDebuggable(appContext)) {
                            Log.i(BABEL_TAG, "babel上报内容：" + metricMap);
                        }

                        // 日志平台埋点
                        // "<LyingKit><Component:EE><BelongBiz:EE><class-fun:getPois><params:ajsakdka><result:sdsdsd><log:detailLog>"
                        Logan.a("<LyingKit><Component:" + zone.getCustomKylinFlag() + "><BelongBiz:" + zone.getBelongBiz()
                                + "><class-fun:" + apiName1
                                + "><params:" + body.getParams() + "><result:" + result1 + "><log:" + body.getLog()
                                + ">", 3);
                    }
                }
            });

        }

        // Null on every failure path, or whatever the service method returned.
        return result;
    }

    /**
     * 参数检查，最多允许10个参数，多了会上报
     */
    private static boolean checkParamCount(Object[] args) {
        // Null args count as zero and pass; 11 or more are reported and yield false.
        if (args != null && args.length > 10) {
            String errorMsg = "api方法的参数个数大于10";
            LyingkitSnifferHelper.reportMessage("funcs_params_greaterthan10", errorMsg);
            return false;
        }
        return true;
    }

    /**
     * 判断zone是否符合规范
     */
    private static boolean isZoneValid(LyingkitZone zone) {
        if (zone == null) {
            String errorMsg = "调用区域的类对象为空";
            // The sniffer params carry empty names and a null zone because there is no zone to
            // describe.
            LyingkitSnifferHelper.report("zone_object_null", errorMsg, new LyingkitSnifferParams("", "", null, ""));
            if (LyingkitUtils.isDebuggable(appContext)) {
                // Debuggable builds throw on a null zone; otherwise the method falls through and
                // returns false.
                throw new RuntimeException("zone传入不规范：zone为空");
            }
        } else if (TextUtils.isEmpty(zone.getCustomKylinFlag())) {
            // kylinFlag没传报错
            String errorMsg = "调用区域的类对象中的customKylinFlag字段为空";
            // An empty kylin flag is reported but never thrown, even in debuggable builds.
            LyingkitSnifferHelper.report("zone_business_null", errorMsg, new LyingkitSnifferParams("", "", zone, ""));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 解析alias是否规范
     */
    private static String[] parseAlias(String alias, @NonNull LyingkitZone zone) {
        String errorMsg;

        if (TextUtils.isEmpty(alias)) {
            errorMsg = "别名信息为空";
            LyingkitSnifferHelper.report("alias_info_null", errorMsg, new LyingkitSnifferParams("", "", zone, ""));
            return null;
        }
        // 校验alias
        String[] protocol = alias.split("_");
        if (protocol == null || protocol.length != 3) {
            return null;
        }
        return protocol;
    }

    /**
     * 加载注解类
     */
    private static LyingkitKernelAnnotation loadAnnotation(String customKylinFlag) {
        // Locks on the flag string; callers in invoke reach here only after isZoneValid confirmed
        // the flag is non-empty.
        synchronized (customKylinFlag) {
            LyingkitKernelAnnotation annotationGenerationHelper = annotationCache.get(customKylinFlag);
            if (annotationGenerationHelper == null) {
                try {
                    ignoreTime();
                    // For flag "share" this loads "com.meituan.android.nom.LyingkitKernel_share";
                    // the class must have an accessible no-arg constructor and implement
                    // LyingkitKernelAnnotation.
                    Class<?> helperClass = Class.forName(LyingkitConstants.packageName + "." + LyingkitConstants.kernelName + "_" + customKylinFlag);

                    ignoreTime();

                    annotationGenerationHelper = (LyingkitKernelAnnotation) helperClass.newInstance();

                    ignoreTime();
                    if (annotationGenerationHelper != null) {
                        annotationCache.put(customKylinFlag, annotationGenerationHelper);
                    }
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    // 预留几个可能是类找不到的异常，不要抛出
                }
            }

            // Null when the helper class is missing or cannot be instantiated, since those
            // exceptions are swallowed.
            return annotationGenerationHelper;
        }
    }

    /**
     * 占位方法，始终返回-1
     */
    private static long ignoreTime() {
        return -1L;
    }

}
