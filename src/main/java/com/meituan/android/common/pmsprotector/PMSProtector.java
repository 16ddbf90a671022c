/*
 * Runs once at class load. It reads a field, named by a Base64-encoded string, from the object
 * returned by currentActivityThread on a class that is also named in Base64. If that value is a
 * dynamic proxy whose invocation handler's class name contains two decoded markers, pmsinfo is
 * set.
 */
package com.meituan.android.common.pmsprotector;

import android.util.Base64;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class PMSProtector {

    /**
     * Stays 0 unless the check matches, then becomes 3; nothing here resets it.
     */
    public static int pmsinfo=0;

    static {
        PMSProtector.lsPMS();
    }

    public static void lsPMS() {
        try {
            Class<?> activityThreadClass = Class.forName(new String(Base64.decode("YW5kcm9pZC5hcHAuQWN0aXZpdHlUaHJlYWQ=", Base64.DEFAULT)));
            Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
            Field declaredField = activityThreadClass.getDeclaredField(new String(Base64.decode("c1BhY2thZ2VNYW5hZ2Vy", Base64.DEFAULT)));
            declaredField.setAccessible(true);
            Object packageManager = declaredField.get(activityThread);
            if (packageManager instanceof Proxy) {
                String handlerName = Proxy.getInvocationHandler(packageManager).getClass().getName();
                // Both markers must appear in a non-empty name; otherwise the method returns with
                // pmsinfo unchanged.
                if (handlerName.length() <= 0 || !handlerName.contains(new String(Base64.decode("dmlydHVhbA==", Base64.DEFAULT)))
                        || !handlerName.contains(new String(Base64.decode("aG9vaw==", Base64.DEFAULT)))) {
                    return;
                }
                pmsinfo = 3;
            }
        } catch (Throwable e) {
            // Any reflection failure is only logged, so class loading still completes and pmsinfo
            // keeps its value.
            MTGuardLog.error(e);
        }
    }
}
