/*
 * Base class with empty bodies for every web-client callback, so a subclass overrides only the
 * events it cares about. The void methods do nothing, and shouldOverrideUrlLoading returns false
 * for any URL.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public abstract class AbsOnWebClientListener implements OnWebClientListener {

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
