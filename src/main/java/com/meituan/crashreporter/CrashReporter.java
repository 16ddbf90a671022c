/*
 * Entry point of the crash reporting SDK, built around one CrashReporter from getInstance. init
 * stores the config, builds the static Environment, starts crash statistics when the config is
 * enabled and starts the reporter manager; addInfoProvider and removeInfoProvider depend on that
 * Environment, so init must run first. The static report, tag and key-value methods forward to the
 * CrashStatisticsManager singleton.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.crashreporter.container.ContainerRecorder;
import com.meituan.crashreporter.container.ContainerRecorderManager;
import com.meituan.crashreporter.crash.CrashStatisticsManager;
import com.meituan.crashreporter.interceptor.MetricsFDInterceptor;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.MetricsMrnJSMemoryCollectCallBack;

public class CrashReporter {

   /**
    * These are the crash type codes passed to reportCrash and reportCrashWithFlags;
    * reportException always uses CRASH_TYPE_JAVA.
    */
   public static final int CRASH_TYPE_JAVA = 0;
   public static final int CRASH_TYPE_NATIVE = 1;
   public static final int CRASH_TYPE_ANR = 2;
    public static boolean debugEnabled = false;

    private Context context;
    private CrashReporterConfig config;

    private MetricsFDInterceptor fdInterceptor;

    /**
     * This is static so getEnvironment works without the instance. It stays null until init runs,
     * and until then addInfoProvider and removeInfoProvider would throw a NullPointerException.
     */
    private static Environment environment;
    private static CrashReporter instance;
    private static CrashReportListener listener;

    public CrashReporter init(Context context, CrashReporterConfig config) {

        // A non-null context marks init as done, so later calls keep the first context and config
        // and return at once.
        if (this.context != null) return this;
        Internal.sCrashReporterConfig = config;
        // The raw context goes to ContextProvider, while the field below keeps only the
        // application context so this long-lived singleton does not hold an Activity.
        ContextProvider.getInstance().updateContext(context);
        this.context = context.getApplicationContext();
        this.config = config;

        environment = new Environment(this.context, config);

        // Crash statistics start only when the config is enabled, but the reporter manager below
        // is started in every case.
        if (config.isEnable()) {
            CrashStatisticsManager.getInstance().start(context);
        }

        CrashReporterManager.getInstance().start();
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Set the interceptor for FD. A null interceptor is ignored.
     *
     * @return CrashReporter this
     */
    @Deprecated
    public CrashReporter setFDInterceptor(MetricsFDInterceptor interceptor) {
        if (interceptor != null) {
            this.fdInterceptor = interceptor;
        }
        return this;
    }

    @Deprecated
    public MetricsFDInterceptor getFDInterceptor() {
        return fdInterceptor;
    }

    public CrashReporterConfig getConfig() {
        // Before init there is no config, so a default with an empty token and uuid is created
        // lazily. init still overwrites this field, because it checks only context.
        if (config == null) {
            config = new CrashReporterConfig() {
                @Override
                public String getToken() {
                    return "";
                }

                @Override
                public String getUuid() {
                    return "";
                }
            };
        }
        return config;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static CrashReporter getInstance() {
        // This is double-checked locking: the outer check skips the lock once the instance exists,
        // and the inner check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();

                }
            }
        }
        return instance;
    }

    @Deprecated
    public void ignore(String tag) {
    }

    @Deprecated
    public void initDefault() {
        ignore("crash_reporter");
    }

    public void addInfoProvider(CrashInfoProvider provider) {
        environment.addProvider(provider);
    }

    public void removeInfoProvider(CrashInfoProvider provider) {
        environment.removeProvider(provider);
    }

    /**
     * 上报一个 throwable，crashType 指定崩溃类型
     */
    public static void reportCrash(Throwable throwable, int crashType,String subTag, boolean isExceed) {
        // subTag is passed as the tag argument; reportException below makes the same call with
        // CRASH_TYPE_JAVA.
        CrashStatisticsManager.getInstance().reportThrowable(throwable,crashType,subTag, isExceed);
    }

    /**
     * custom exception
     */
    public static void reportException(Throwable throwable, String reason, boolean isExceed) {
        CrashStatisticsManager.getInstance().reportThrowable(throwable, CRASH_TYPE_JAVA,reason, isExceed);
    }

    @Deprecated
    public static void reportCrashWithFlags(String reason, int crashType, String reportTag, boolean ignoreCloseRate, boolean isReportCaptureException) {
        CrashStatisticsManager.getInstance().reportEvent(reason, crashType, reportTag, ignoreCloseRate, isReportCaptureException);
    }

    /**
     * Looks up a recorder by container name through ContainerRecorderManager, which decides
     * whether a new recorder is created.
     */
    public static ContainerRecorder getContainerRecorder(String containerName) {
        return ContainerRecorderManager.getInstance().getRecorder(containerName);
    }

    /**
     * 记录本进程的一些重要信息，发生崩溃时上报
     */
    public static void reportTag(String key, String value) {
        CrashStatisticsManager.getInstance().setCustomKey(key, value);
    }

    /**
     * 记录一些自定义的key-value信息，发生崩溃的时候上报
     */
    public static void reportKeyValues(String customKey1, String customValue1,
                                       String customKey2, String customValue2) {
        CrashStatisticsManager.getInstance().reportCustom(customKey1, customValue1, customKey2, customValue2);
    }

    static CrashReportListener getListener() {
        return listener;
    }

    public static void setListener(
            CrashReportListener crashReportListener) {
        // There is only one static listener: each call replaces the previous one, and null clears
        // it.
        listener = crashReportListener;
    }

    @Deprecated
    public CrashReporter setExtraTag(String tag) {
        // The tag is passed to the manager as its DFP id and is not stored on this object.
        CrashReporterManager.getInstance().setDfpId(tag);
        return this;
    }

    public CrashReporter setDebug(boolean debug) {
        debugEnabled = debug;
        return this;
    }

    public void setMrnJSMemoryCallback(MetricsMrnJSMemoryCollectCallBack callback) {
        Metrics.a().a(callback);
    }

}
