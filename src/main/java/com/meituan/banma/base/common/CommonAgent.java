/*
 * Entry point that configures the shared library from a host-supplied `Config`. `init` stores the
 * host application and debug flag in static fields, fills `AppInfo`, and hands the config's
 * logger, interceptor, event logger and rider status to their respective holders. Other classes
 * consult `isDebugMode`: `ThreadManager` wraps tasks for timing and `EventLogger` suppresses plain
 * events. Before `init` runs, `getApplication` returns null and `isDebugMode` returns false.
 */
package com.meituan.banma.base.common;

import android.app.Application;

import com.meituan.banma.base.common.analytics.EventLogger;
import com.meituan.banma.base.common.analytics.IEventLogger;
import com.meituan.banma.base.common.debug.TestComponent;
import com.meituan.banma.base.common.log.ILog;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.model.BaseModel;
import com.meituan.banma.base.common.model.IBaseModelInterceptor;
import com.meituan.banma.base.common.timer.CountDownMinuteModel;
import com.meituan.banma.base.common.timer.CountDownSecModel;
import com.meituan.banma.base.common.timer.IRiderStatus;

public class CommonAgent {

    /**
     * Read at call time by other classes, so it must be set before tasks are posted or events
     * logged.
     */
    private static boolean debugMode;

    private static Application application;

    /**
     * The application is kept first, as AppInfo.init reads it for the device id; AppInfo.init runs
     * next, and the host-provided name, channel and type are then written over AppInfo. The config
     * must have a host context, because it is dereferenced on the first line.
     */
    public static void init(Config config) {
        application = config.hostContext.getApplication();
        AppInfo.init(config.hostContext.getApplication());
        AppInfo.appName = config.hostContext.getAppName();
        AppInfo.channelId = config.hostContext.getChannelId();
        AppInfo.appType = config.hostContext.getAppType();

        debugMode = config.debugModel;
        LogUtils.setLogger(config.logHandler);
        // Logging is enabled only when debug mode is on.
        LogUtils.setEnabled(debugMode);
        BaseModel.setInterceptor(config.baseModelInterceptor);
        EventLogger.setEventLogger(config.eventLogger);
        // Both countdown singletons receive the same rider status provider; a null provider is
        // passed through unchanged.
        CountDownMinuteModel.getInstance().setRiderStatus(config.riderStatus);
        CountDownSecModel.getInstance().setRiderStatus(config.riderStatus);

        // `config.toString()` calls methods on the host context, which is already known to be
        // non-null at this point.
        if (isDebugMode()) {
            LogUtils.info(TestComponent.logTag, config.toString());
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Builder whose setters return `this` for chaining; any field left unset stays null (or false)
     * and is passed on as such by `CommonAgent.init`.
     */
    public static class Config {
        // 宿主 Application
        private IHostContext hostContext;

        /**
         * Copied into `CommonAgent.debugMode` by `init`.
         */
        private boolean debugModel;

        // 用于处理 BaseModel 结果
        private IBaseModelInterceptor baseModelInterceptor;

        // 用于处理日志输出
        private ILog logHandler;

        // 用于处理事件埋点
        private IEventLogger eventLogger;

        // 用于为公共库提供 rider 状态
        private IRiderStatus riderStatus;

        public Config setHostContext(IHostContext hostContext) {
            this.hostContext = hostContext;
            return this;
        }

        public Config setDebugModel(boolean debugModel) {
            this.debugModel = debugModel;
            return this;
        }

        public Config setBaseModelInterceptor(IBaseModelInterceptor baseModelInterceptor) {
            this.baseModelInterceptor = baseModelInterceptor;
            return this;
        }

        public Config setLogHandler(ILog logHandler) {
            this.logHandler = logHandler;
            return this;
        }

        public Config setEventLogger(IEventLogger eventLogger) {
            this.eventLogger = eventLogger;
            return this;
        }

        public Config setRiderStatus(IRiderStatus riderStatus) {
            this.riderStatus = riderStatus;
            return this;
        }

        @Override
        public String toString() {
            // Reads the host context's values live, so it needs `hostContext` to be set.
            return "Config{" +
                    "appName=" + hostContext.getAppName() +
                    ", application=" + hostContext.getApplication() +
                    ", appType=" + hostContext.getAppType() +
                    ", channelId=" + hostContext.getChannelId() +
                    ", debugModel=" + debugModel +
                    ", baseModelInterceptor=" + baseModelInterceptor +
                    ", logHandler=" + logHandler +
                    ", eventLogger=" + eventLogger +
                    ", riderStatus=" + riderStatus +
                    '}';
        }
    }
}
