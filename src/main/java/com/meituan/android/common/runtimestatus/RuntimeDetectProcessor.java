/*
 * Keeps one int flag, 0 by default, which getIsUnsafe returns. Runtime detection starts at class
 * load only if MTGuard.selfExceptionCheck returns true.
 */
package com.meituan.android.common.runtimestatus;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class RuntimeDetectProcessor {
    private static int isSafe=0;

    static {
        if(MTGuard.selfExceptionCheck()) {
            startDetection();
        }
    }
    public static int getIsUnsafe(){
        return isSafe;
    }
    private static void setisSafe(int isSafe){
        RuntimeDetectProcessor.isSafe=isSafe;
    }
    public static void startDetection(){
        try {
            // Any throwable is logged and swallowed, so class initialisation still completes.
            RuntimeDetectJni.startRuntimeDetection();
        }catch (Throwable e){
            MTGuardLog.error(e);
        }
    }

}
