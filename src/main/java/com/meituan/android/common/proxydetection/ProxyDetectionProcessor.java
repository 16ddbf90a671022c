/*
 * Sets isProxy once at class load from JVM system properties; getIsProxy returns the stored value.
 */
package com.meituan.android.common.proxydetection;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class ProxyDetectionProcessor {
    private static boolean isProxy=false;
    static {
        startDetection();
    }
    public static boolean getIsProxy(){
        return isProxy;
    }
    public static void startDetection(){
        try {
            // True when both a host and a port are set for HTTP or for HTTPS; a host alone is not
            // enough, since && binds tighter than ||.
            isProxy=System.getProperty("http.proxyHost")!=null&&System.getProperty("http.proxyPort")!=null||System.getProperty("https.proxyHost")!=null&&System.getProperty("https.proxyPort")!=null;
        }catch (Throwable e){
            MTGuardLog.error(e);
        }
    }
}
