/*
 * Pull-to-refresh scroll view that reports the inner ScrollView's vertical scroll offset to an
 * optional ScrollListener. When the refreshable view is created it hooks a scroll-changed listener
 * onto the ScrollView's ViewTreeObserver. It then moves that hook onto the window's observer on
 * each attach and takes it off on detach.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends com.handmark.pulltorefresh.library.PullToRefreshScrollView {

    private ScrollListener scrollListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        final ScrollView scrollView = super.createRefreshableView(context, attrs);
        if (scrollView != null) {
            final ViewTreeObserver.OnScrollChangedListener onScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The field is read on every event, so setOnScrollListener can be called at
                    // any time; a null listener silences reports.
                    if (scrollListener != null) {
                        scrollListener.onScroll(scrollView.getScrollY());
                    }
                }
            };
            // Before attach this is the view's own observer.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
            scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The first attach has already moved the listener to the window's observer.
                    v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChanged);
                    // Removing first keeps a single registration when this observer already holds
                    // the listener.
                    v.getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unregisters so the hook does not stay on the window's observer after the
                    // view leaves it.
                    v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChanged);
                }
            });
        }
        return scrollView;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {

        /**
         * scrollY is the ScrollView's getScrollY(), in pixels scrolled from the top.
         */
        void onScroll(int scrollY);
    }
}
