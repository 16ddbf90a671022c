/*
 * Lazily created singleton that holds the application context, a network info helper, and hooks
 * for monitoring and code logging, which the other environments set up through init.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.dataservice.http.NetworkInfoHelper;

public class IMBaseEnvironment {

    private static class IMBaseEnvironmentInnerClass {
        static final IMBaseEnvironment instance = new IMBaseEnvironment();
    }

    public static IMBaseEnvironment getInstance() {
        return IMBaseEnvironmentInnerClass.instance;    // safe, no lock needed, according to Java language spec
    }

    /**
     * Set when the class is loaded, so it marks the first use of this class rather than the call
     * to init.
     */
    public static final long startTimeMillis = System.currentTimeMillis();
    public static boolean baseInitialized = false;
    public Context context;
    public NetworkInfoHelper networkInfoHelper;
    public IMMonitorService monitorService;
    public IMCodeLog codeLog;
    public boolean initialized = false;

    private IMBaseEnvironment() {
    }

    /**
     * Runs only while no context is stored; later calls do nothing. The null check comes after
     * initialized is set, so a null application context is logged but still counts as initialised.
     */
    public void init(Context context) {
        if (this.context == null && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }
            networkInfoHelper = new NetworkInfoHelper(this.context);
            initialized = true;
            if (this.context == null)
                CodeLogUtils.logError(IMBaseEnvironment.class, "applicationContext == null after ensureInit() called, context=" + context + " context.getApplicationContext=" + context.getApplicationContext());
        }
    }
}
