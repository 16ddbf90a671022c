package com.meituan.android.common.utils.mtguard.MTGLog;

/**
 * Receives each error that the guard and fingerprint code log, for a host to collect.
 */
public interface IMTGuardCrashLogReporter {
    void report(Throwable throwable);
}
