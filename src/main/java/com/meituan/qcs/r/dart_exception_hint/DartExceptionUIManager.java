/*
 * Static holder for the exception-hint module's debug flag and application context. DartHint reads
 * the context to size its banner and to copy text, so init must run before any hint is shown.
 */
package com.meituan.qcs.r.dart_exception_hint;

import android.app.Application;
import android.content.Context;

import com.meituan.qcs.r.dart_exception_hint.utils.ApplicationStatusHelper;

public class DartExceptionUIManager
{
    private static boolean debugEnabled;

    private static Context appContext;

    /**
     * 初始化外部环境，注册监听
     *
     * @param application the application, application 实例
     * @param debugEnabled the debug enabled, 为 true 时注册 Activity 生命周期监听
     */
    public static void init(Application application,
            boolean debugEnabled) {
        // Both the flag and the context are stored even when debugging is off.
        DartExceptionUIManager.debugEnabled = debugEnabled;
        DartExceptionUIManager.appContext = application;
        if (!DartExceptionUIManager.debugEnabled) {
            return;
        }
        // ApplicationStatusHelper receives activity lifecycle callbacks only in debug mode.
        application.registerActivityLifecycleCallbacks(ApplicationStatusHelper.getInstance());
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static Context getContext() {
        return appContext;
    }
}
