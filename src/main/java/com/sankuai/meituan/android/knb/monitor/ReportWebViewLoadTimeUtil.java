/*
 * Deprecated load-time reporting calls that accept a URL and do nothing.
 */
package com.sankuai.meituan.android.knb.monitor;

@Deprecated
public class ReportWebViewLoadTimeUtil {
    public void reportStart(String url) {
    }

    public void reportFinish(String url) {
    }

    public void reportError(String url) {
    }
}
