/*
 * Injects a page-check script into pages whose host falls under one of three fixed domains, and
 * judges a URL carrying the script's result. runCheck loads the function definition and then calls
 * it with CHECK_NAME. The script reports by logging a URL containing that name, which
 * isCheckPassed recognizes.
 */
package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

public class WebViewCheckUtil {
    // Looks up the check meta element by name and logs a status code (-1..2) as a console URL
    private static final String CHECK_SCRIPT = "function jsMeituanCheck(b){var f=-1;try{var a=document.getElementsByName(b);if(a&&a.length>0){var d=a[0];if(d.tagName.toLowerCase()===\"meta\"){f=0;var c=document.getElementById(b);if(c){f=1;if(c.clientHeight==0){f=2}}}}}catch(g){}console.log(b+\"://www.alpha.example/\"+f)};";
    private static final String CHECK_NAME = "meituan_check";

    private static final int STATUS_NOT_FOUND = -1;
    private static final int STATUS_META = 0;
    private static final int STATUS_ELEMENT = 1;
    private static final int STATUS_HIDDEN = 2;

    public static void runCheck(WebView webView, String url) {
        if (isTrustedHost(Uri.parse(url).getHost())) {
            // The definition must load before the call, otherwise the function would not yet be
            // defined when invoked.
            webView.loadUrl("javascript:" + CHECK_SCRIPT);
            webView.loadUrl("javascript:jsMeituanCheck('" + CHECK_NAME + "')");
        }
    }

    private static boolean isTrustedHost(String host) {
        boolean result = false;
        if (!TextUtils.isEmpty(host)) {
            host = host.toLowerCase();
            // Only subdomains match, because each suffix starts with a dot; the bare domains
            // themselves give false.
            result = host.endsWith(".alpha.example") || host.endsWith(".beta.example") || host.endsWith(".gamma.example");
        }
        return result;
    }

    public static boolean isCheckPassed(String originUrl, String checkUrl) {
        boolean result = false;
        try {
            // False when the origin host doesn't match, when checkUrl lacks CHECK_NAME, or when
            // its last path segment is missing or not an integer, since the parse error is
            // swallowed.
            if (isTrustedHost(Uri.parse(originUrl).getHost()) && checkUrl.contains(CHECK_NAME)) {
                // any numeric status reported by the script counts as passed
                switch (Integer.valueOf(Uri.parse(checkUrl).getLastPathSegment())) {
                    default:
                        result = true;
                        break;
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }
}
