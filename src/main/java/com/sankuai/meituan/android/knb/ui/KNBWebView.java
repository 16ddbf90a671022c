/*
 * Passes its pull-to-refresh parent, context and layout attributes straight to PullWebView and
 * adds no behavior of its own.
 */
package com.sankuai.meituan.android.knb.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.titans.pulltorefresh.PullToRefreshBase;
import com.dianping.titans.pulltorefresh.PullWebView;

/**
 * The container's WebView inside its pull-to-refresh view.
 */
public class KNBWebView extends PullWebView {

    public KNBWebView(PullToRefreshBase<?> pullView, Context context, AttributeSet attrs) {
        super(pullView, context, attrs);
    }
}
