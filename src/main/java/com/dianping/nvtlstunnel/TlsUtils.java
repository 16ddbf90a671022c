/*
 * Decides which packages and errors TlsTunnel ignores; every overload returns false, so nothing is
 * skipped.
 */
package com.dianping.nvtlstunnel;

public class TlsUtils {


    public static boolean isSkippable(Throwable throwable) {
        return false;
    }

    public static boolean isSkippable(TlsSPackage pkg) {
        return false;
    }

    public static boolean isSkippable(TlsRPackage pkg) {
        return false;
    }
}
