/*
 * Holds a root flag and a malware flag, both 0 by default. Native detection starts at class load
 * only when MTGuard.selfExceptionCheck returns true.
 */
package com.meituan.android.common.rootdetection;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class RootDetectionProcessor {
    private static int isRoot=0;
    private static int hasMalWare=0;
    static {
        if(MTGuard.selfExceptionCheck()) {
            startDetection();
        }
    }
    public static int getHasMalWare(){
        return hasMalWare;
    }
    public static int getIsRoot(){
        return isRoot;
    }
    /**
     * These private setters are the only code here that writes either field.
     */
    private static void setHasMalWare(int hasMalWare){
        RootDetectionProcessor.hasMalWare=hasMalWare;
    }
    private static void setIsRoot(int isRoot){
        RootDetectionProcessor.isRoot=isRoot;
    }
    public static void startDetection(){
        try {
            // Any throwable is logged and swallowed, so class initialisation completes and both
            // flags keep their current values.
            RootDetectionJni.startRootDetection();
        }catch (Throwable e){
            MTGuardLog.error(e);
        }
    }

}
