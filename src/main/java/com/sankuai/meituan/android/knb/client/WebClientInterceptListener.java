package com.sankuai.meituan.android.knb.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * 用来处理 WebClient 的回调
 */

public interface WebClientInterceptListener {

    /**
     * 请求拦截回调
     *
     * @param webView WebView
     * @param request 请求
     */
    void shouldInterceptRequest(WebView webView, WebResourceRequest request);

}
