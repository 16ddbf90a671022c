/*
 * Pull-to-refresh container whose refreshable content is a KNBWebView and whose loading indicator
 * is built from two animation drawables and a default image resource. Both factory methods
 * override hooks of the base class. The three protected getters feed only createLoadingLayout, so
 * a subclass can swap the artwork by overriding them.
 */
package com.sankuai.meituan.android.knb.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dianping.titans.pulltorefresh.LoadingLayout;
import com.dianping.titans.pulltorefresh.PullToRefreshBase;
import com.dianping.titans.pulltorefresh.PullToRefreshWebView;
import com.sankuai.meituan.android.knb.R;

public class KNBPullToRefreshView extends PullToRefreshWebView {

    public KNBPullToRefreshView(Context context) {
        super(context);
    }

    public KNBPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // Besides being returned, the new web view is kept in the inherited mWebView field, and it
        // receives this container as its first argument.
        mWebView = new KNBWebView(this, context, attrs);
        return mWebView;
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        return new LoadingLayout(context, mode, LoadingLayout.ImageType.IMAGE, getLoadingDrawable(), getPullEndDrawable(), getDefaultResId());
    }

    @SuppressLint("ResourceType")
    protected Drawable getLoadingDrawable() {
        return getResources().getDrawable(R.drawable.knb_refreshing_center_animation);
    }

    @SuppressLint("ResourceType")
    protected Drawable getPullEndDrawable() {
        return getResources().getDrawable(R.drawable.knb_pull_end_animation);
    }

    protected int getDefaultResId() {
        return R.drawable.pull_image;
    }
}
