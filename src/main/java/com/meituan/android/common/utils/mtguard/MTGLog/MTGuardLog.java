package com.meituan.android.common.utils.mtguard.MTGLog;

/**
 * The guard's log: errors always go to logcat and to the reporter that the host set, if any.
 */
public class MTGuardLog {
    private static volatile IMTGuardCrashLogReporter reporter;

    private MTGuardLog() {
    }

    public static void setReporter(IMTGuardCrashLogReporter reporter) {
        MTGuardLog.reporter = reporter;
    }

    public static void debug(String tag, String msg) {
        WTLog.d(tag, "[*] Debug : " + msg);
    }

    public static void error(String msg) {
        WTLog.e("mtg", "[-] Error : " + msg);
    }

    /**
     * Anything the reporter throws is caught and printed, so it never escapes error().
     */
    public static void error(Throwable tr) {
        if (tr == null) {
            return;
        }
        IMTGuardCrashLogReporter current = reporter;
        if (current != null) {
            try {
                current.report(tr);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        StackTraceElement[] trace = tr.getStackTrace();
        String where = trace.length > 0 ? trace[0].getClassName() + "(" + trace[0].getLineNumber() + "): " : "";
        WTLog.e("mtgcrash", "[-] Error : " + where + tr);
    }
}
