package com.sankuai.android.share.keymodule;

import com.meituan.android.nom.lyingkit.LyingkitTraceBody;

/**
 * Helpers of the share services.
 */
public final class ServiceShareUtils {
    private ServiceShareUtils() {
    }

    /** Writes a step of the call to its trace: code "0" when it went well, else "1". */
    public static void trace(LyingkitTraceBody traceBody, String code, String message) {
        if (traceBody != null) {
            traceBody.addLog(code, message);
        }
    }
}
