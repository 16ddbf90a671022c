package com.dianping.titans.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView inside a PullToRefreshWebView; it knows the pull view that holds it.
 */
public class PullWebView extends WebView {

    protected final PullToRefreshBase<?> pullView;

    public PullWebView(PullToRefreshBase<?> pullView, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pullView = pullView;
    }
}
