package com.sankuai.meituan.pai.base;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.common.utils.mtguard.MTGLog.IMTGuardCrashLogReporter;

/**
 * Receives the guard SDK's crash logs in debug builds and writes them to the code log.
 */
public class MtGuardCrashWatcher implements IMTGuardCrashLogReporter {

    @Override
    public void report(Throwable throwable) {
        NovaCodeLog.logError(MtGuardCrashWatcher.class, "mtguard", Log.getStackTraceString(throwable));
    }
}
