/*
 * Wraps WTLog and prefixes each message with its level. Debug, info and verbose output depends on
 * a static flag, while warnings and errors always print. A Throwable is also printed, passed to an
 * optional crash reporter and summarised by its topmost stack frame.
 */
package com.meituan.android.common.dfingerprint.utils.log;

import com.meituan.android.common.utils.mtguard.MTGLog.IMTGuardCrashLogReporter;

public class DFPLog {
    /**
     * Set through setReporter; while it is null, throwables are not reported.
     */
    private static IMTGuardCrashLogReporter reporter = null;

    /**
     * Starts true, and nothing here changes it.
     */
    private static boolean flag = true;

    public static void setReporter(IMTGuardCrashLogReporter reporter) {
        DFPLog.reporter = reporter;
    }

    public static void debug(String tag, String msg) {
        if (flag) {
            WTLog.d(tag, "[*] Debug : " + msg);
        }
    }

    public static void error(String msg) {
        WTLog.e("DFP", msg);
    }

    public static void error(String tag, String msg) {
        WTLog.e(tag, "[-] Error : " + msg);
    }

    public static void error(Throwable tr) {
        if (tr != null) {
            tr.printStackTrace();
            report(tr);
            // The summary gives the class and line of the topmost stack frame, followed by the
            // message.
            WTLog.e("dfpcrash", "[-] Error : "
                + tr.getStackTrace()[0].getClassName() + "("
                + tr.getStackTrace()[0].getLineNumber() + "): "
                + tr.getLocalizedMessage());
        }
    }

    public static void info(String tag, String msg) {
        if (flag) {
            WTLog.i(tag, "[*] Info : " + msg);
        }
    }

    private static void report(Throwable tr) {
        if (reporter != null) {
            try {
                // Anything the reporter throws is printed and dropped, so reporting cannot break
                // logging.
                reporter.report(tr);
            } catch (Throwable tthr) {
                tthr.printStackTrace();
            }
        }
    }

    public static void verbose(String tag, String msg) {
        if (flag) {
            WTLog.v(tag, "[*] Verbose : " + msg);
        }
    }

    public static void warning(String tag, String msg) {
        WTLog.w(tag, "[-] Warn : " + msg);
    }
}
