package com.meituan.crashreporter.crash;

/**
 * Decides whether the crash of a process is reported; isBigFoot tells a crash that repeats at once
 * after the start.
 */
public interface CrashReportStrategy {
    boolean shouldReport(String processName, boolean isBigFoot);
}
