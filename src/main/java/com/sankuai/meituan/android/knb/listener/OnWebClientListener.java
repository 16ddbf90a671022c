/*
 * Callback for page-load events: error, SSL error, page start and finish, and a boolean decision
 * on whether to override loading a URL.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public interface OnWebClientListener {

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedSslError(SslErrorHandler handler, SslError error);

    void onPageStarted(String url, Bitmap favicon);

    boolean shouldOverrideUrlLoading(String url);

    void onPageFinished(String url);

}
