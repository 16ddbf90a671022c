package com.sankuai.meituan.pai.base;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that shows one web page in a plain WebView (the app's pages that need no web
 * container bridge). Subclasses load the page and decide on certificate errors.
 */
public class BaseWebViewActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                BaseWebViewActivity.this.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BaseWebViewActivity.this.onPageStarted(view, url, favicon);
            }
        });
        setContentView(webView);
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Whether the screen takes a link of the page over; the WebView follows it by itself. */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /** Whether a page needs the screen's own handling as it starts: a plain page needs none. */
    protected boolean shouldHandleUrl(String url) {
        return false;
    }

    /** A page whose certificate fails is not shown, unless a subclass decides otherwise. */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
