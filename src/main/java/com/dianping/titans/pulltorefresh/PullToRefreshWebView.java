/*
 * Wraps a WebView as the scrolling child of the pull-to-refresh container and tells the base class
 * when the page is at its top or bottom, so a pull can start from either end.
 */
package com.dianping.titans.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    protected WebView mWebView;

    @Override
    public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new PullWebView(this, context, attrs);
        // Kept in a field because both readiness checks and getWebView read it after the base
        // class has created the child.
        mWebView = webView;
        return webView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Content height is unscaled, so it is multiplied by the zoom and floored: height 1000 at
        // scale 1.5 gives 1500, and with a 800-pixel view the end is reached once scrollY is 700
        // or more.
        float exactContentHeight = (float) Math.floor(mWebView.getContentHeight()
                * mWebView.getScale());
        return mWebView.getScrollY() >= (exactContentHeight - mWebView.getHeight());
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mWebView.getScrollY() == 0;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public LoadingLayout getPullLayout() {
        return getHeaderLayout();
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode) {
        return new LoadingLayout(context, mode);
    }
}
