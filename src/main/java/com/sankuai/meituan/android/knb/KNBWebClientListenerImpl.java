/*
 * Adapts WebView client events into calls on KNBWebCompatDelegate and its optional listeners. Page
 * start and page close reset page state and, when the delegate is the concrete
 * KNBWebCompatDelegateImpl, fire its load hooks before the client listener hears about the event.
 * Native-URL checks and whether a URL is handled are answered by static KNBWebManager checks.
 * Loading, titles, redirects and reloads are passed straight to the delegate.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.client.WebClientListener;

import java.util.Map;

public final class KNBWebClientListenerImpl implements WebClientListener {
    private final KNBWebCompatDelegate delegate;

    public KNBWebClientListenerImpl(KNBWebCompatDelegate knbWebCompatDelegate) {
        delegate = knbWebCompatDelegate;
    }

    /**
     * Only the concrete implementation has the load-state hooks, so other delegates skip them
     * silently.
     */
    private void notifyLoadStateChanged() {
        if (delegate instanceof KNBWebCompatDelegateImpl) {
            ((KNBWebCompatDelegateImpl) delegate).onLoadStateChanged();
        }
    }

    private void notifyLoadStarted() {
        if (delegate instanceof KNBWebCompatDelegateImpl) {
            ((KNBWebCompatDelegateImpl) delegate).onLoadStarted();
        }
    }

    @Override
    public Activity getActivity() {
        return delegate.getActivity();
    }

    @Override
    public void onStatusChanged(int statusCode) {
        if (delegate instanceof KNBWebCompatDelegateImpl) {
            // Only status code 8 hides the status view and every other code shows it; delegates
            // that are not the Impl ignore all codes.
            if (8 == statusCode) {
                ((KNBWebCompatDelegateImpl) delegate).hideStatusView();
            } else {
                delegate.showStatusView();
            }
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String url) {
        notifyLoadStateChanged();
        if (delegate.mOnWebClientListener != null) {
            delegate.mOnWebClientListener.onReceivedError(errorCode, description, url);
        }
    }

    @Override
    public void handleUri(Uri uri) {
        delegate.onUriSelected(uri);
    }

    @Override
    public void onReceivedSslError(SslErrorHandler sslErrorHandler, SslError sslError) {
        notifyLoadStateChanged();
        if (delegate.mOnWebClientListener != null) {
            delegate.mOnWebClientListener.onReceivedSslError(sslErrorHandler, sslError);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // State is reset before the hooks and listener run, so they observe a fresh page.
        delegate.resetPageState();
        notifyLoadStateChanged();
        notifyLoadStarted();

        if (delegate.mOnWebClientListener != null) {
            delegate.mOnWebClientListener.onPageStarted(url, favicon);
        }
    }


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // This overload always asks for the default headers as well.
        loadUrlWithHeaders(url, additionalHttpHeaders, true);
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders, boolean useDefaultHeaders) {
        delegate.loadUrl(url, additionalHttpHeaders, useDefaultHeaders);
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return KNBWebManager.shouldHandleUrl(url);
    }

    @Override
    public WebView getWebView() {
        return delegate.webView;
    }

    @Override
    public boolean isNativeUrl(String url) {
        return KNBWebManager.isNativeUrl(url);
    }

    @Override
    public boolean isExternalUrl(String url) {
        // No URL is ever classified as external.
        return false;
    }

    @Override
    public void onPageFinished(String url) {
        delegate.onPageFinished(url);
    }

    @Override
    public void onPageTitleReceived(String title) {
        delegate.onPageTitleReceived(title);
    }

    @Override
    public void onPageRedirected(String url) {
        delegate.onPageRedirected(url);
    }

    @Override
    public void onPageReloaded(String url) {
        delegate.onPageReloaded(url);
    }

    @Override
    public void onPageHidden(String url) {
        // A hidden page is reported to the redirect listener as a redirect to that URL.
        if (delegate.mOnMGERedirectUrlListener != null) {
            delegate.mOnMGERedirectUrlListener.onRedirect(url);
        }
    }

    @Override
    public boolean isBlockedUrl(String url) {
        // The client listener's shouldOverrideUrlLoading decides blocking; without a listener
        // nothing is blocked.
        return delegate.mOnWebClientListener != null && delegate.mOnWebClientListener.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageClosed(String url) {
        // Closing repeats the reset and load-state steps of page start, but not the load-start
        // hook. It then reports onPageFinished to the client listener rather than a separate close
        // event.
        delegate.resetPageState();
        notifyLoadStateChanged();

        if (delegate.mOnWebClientListener != null) {
            delegate.mOnWebClientListener.onPageFinished(url);
        }
    }
}
