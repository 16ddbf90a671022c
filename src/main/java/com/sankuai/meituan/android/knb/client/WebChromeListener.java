package com.sankuai.meituan.android.knb.client;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 用来处理 WebChromeClient 的回调
 */
public interface WebChromeListener {

    /**
     * 控制台消息回调
     *
     * @param consoleMessage 消息内容
     * @return 是否拦截
     */
    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    /**
     * 选择文件回调
     *
     * @param uploadFile    Callback
     * @param acceptType    参数
     */
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String param);
    
    /**
     * 选择文件回调
     *
     * @param filePathCallback  Callback，可能是多个文件
     * @param fileChooserParams 参数
     * @return 是否已经处理
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * js 回调
     *
     * @param view          WebView
     * @param url           页面url
     * @param message       消息内容
     * @param defaultValue  默认值
     * @param result        传递回去的结果对象
     * @return 是否拦截
     */
    boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result);
}
