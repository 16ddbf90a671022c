package com.sankuai.meituan.android.knb.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.Map;

/**
 * 用来处理 WebClient 的回调
 */
public interface WebClientListener {

    /**
     * 获取 WebView
     *
     * @return WebView
     */
    WebView getWebView();

    /**
     * 返回宿主 Activity，也用来获取宿主是否销毁
     *
     * @return Activity
     */
    Activity getActivity();

    /**
     * UI 在整个生命周期中的状态变化
     *
     * @param state 状态
     */
    void onStatusChanged(int state);

    /**
     * 页面开始加载的回调
     */
    void onPageStarted(String url, Bitmap favicon);

    /**
     * 拦截到外链加载请求的回调
     */
    boolean shouldHandleUrl(String url);

    /**
     * 判断第一段域名是否为配置的域名列表禁止加载访问的列表。
     * 该判断会影响页面的加载和调用到 onReceivedError。
     */
    boolean isBlockedUrl(String url);

    /**
     * 判断第一段域名是否为配置的 router apps 列表。
     * 该判断会影响原生调度接口的返回。
     */
    boolean isNativeUrl(String url);

    /**
     * 判断第一段域名是否为配置的外部 H5 域名列表。
     * 该判断会影响原生调度接口的返回。
     */
    boolean isExternalUrl(String url);

    /**
     * 拦截到 external 跳转请求的回调
     */
    void handleUri(Uri uri);

    /**
     * 页面加载成功的回调
     */
    void onPageFinished(String url);

    /**
     * 页面错误的回调
     */
    void onReceivedError(int errorCode, String description, String url);

    /**
     * Https 验证错误
     */
    void onReceivedSslError(SslErrorHandler handler, SslError error);

    /**
     * 页面标题回调
     */
    void onPageTitleReceived(String title);

    /**
     * 加载指定 Url
     *
     * @param url     Url
     * @param headers 请求头
     * @deprecated 请使用 loadUrlWithHeaders
     */
    @Deprecated
    void loadUrl(String url, Map<String, String> headers);

    /**
     * 加载指定 Url
     *
     * @param url                   Url
     * @param headers               请求头
     * @param allowAppendWebScheme  URL 是否允许添加 web scheme
     */
    void loadUrlWithHeaders(String url, Map<String, String> headers, boolean allowAppendWebScheme);

    /**
     * router 路由内的跳转
     */
    void onPageRedirected(String url);

    /**
     * 页面重新加载
     */
    void onPageReloaded(String url);

    /**
     * Tab 页面隐藏/切到后台的回调
     */
    void onPageHidden(String url);
    
    /**
     * 页面已关闭，可能在表面隐藏状态
     */
    void onPageClosed(String url);
}
