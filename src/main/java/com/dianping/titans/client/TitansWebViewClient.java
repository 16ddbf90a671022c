/*
 * Passes WebView callbacks on to a WebClientListener and to the view's service worker.
 * shouldOverrideUrlLoading decides navigation, and page start hands the new URL to the worker
 * before the listener hears of it. Each request is then offered to that worker before the WebView
 * fetches it itself.
 */
package com.dianping.titans.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.service.OffResponse;
import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;
import com.sankuai.meituan.android.knb.client.WebClientListener;

/**
 * The container's WebViewClient: page events go to the WebClientListener, links the container
 * doesn't load go to the app, and requests of registered scopes are answered by the page's service
 * worker.
 */
public class TitansWebViewClient extends WebViewClient {

    protected final WebClientListener listener;

    public TitansWebViewClient(WebClientListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener.isBlockedUrl(url)) {
            return true;
        }
        if (listener.shouldHandleUrl(url)) {
            return false;
        }
        if (listener.isNativeUrl(url) || listener.isExternalUrl(url)) {
            listener.handleUri(Uri.parse(url));
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
        if (worker != null) {
            worker.setMainDocument(url);
        }
        // The status view is hidden on each page start and shown again by onReceivedError.
        listener.onStatusChanged(View.GONE);
        listener.onPageStarted(url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished(url);
        listener.onPageTitleReceived(view.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onStatusChanged(View.VISIBLE);
        listener.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Whether the load proceeds or is cancelled is left to the listener through handler.
        listener.onReceivedSslError(handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
        OffResponse response = worker != null ? worker.handleRequest(url) : null;
        // Null lets the WebView fetch the URL itself: with no worker, when the worker gives no
        // response, or when the response has no stream.
        if (response == null || response.getStream() == null) {
            return null;
        }
        WebResourceResponse resource = new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                response.getStream());
        if (response.getHeaders() != null) {
            resource.setResponseHeaders(response.getHeaders());
        }
        return resource;
    }
}
