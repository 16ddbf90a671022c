/*
 * Gives two-axis scrolling by nesting a HorizontalScrollView inside this vertical
 * NestedScrollView, with a FrameLayout as the content holder that callers fill through
 * getChildFrame. Both scroll views override onScrollChanged and report both axes at once: each
 * reads the other axis's current offset from the other view and that axis's old offset from
 * mOldScrollX or mOldScrollY. The single listener gets raw pixels, while listeners added with
 * addScrollChangeListener get values passed through px2dip. setContentOffset posts its scrolls so
 * they run later on the view's message queue.
 */
package com.dianping.picasso.view.scroller;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.dianping.picasso.PicassoUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomizedScrollView extends NestedScrollView {

    /**
     * The only child added to this view; it in turn holds mFrameLayout, so vertical scrolling
     * moves it and horizontal scrolling happens inside it.
     */
    private final HorizontalScrollView mHorizontalScrollView;
    private OnScrollChangeListener mOnScrollChangeListener;
    private List<OnScrollChangeListener> mOnScrollChangeListeners;
    private final FrameLayout mFrameLayout;
    /**
     * Last horizontal offset in pixels, set by the inner view's callback. A vertical scroll
     * reports it as the old x, so for the axis that did not move, old and new values match.
     */
    private int mOldScrollX = 0;
    /**
     * Last vertical offset in pixels, set by this view's onScrollChanged and reported as the old y
     * when the inner view scrolls horizontally.
     */
    private int mOldScrollY = 0;

    public CustomizedScrollView(Context context) {
        super(context);
        // Stretches the horizontal child to fill the viewport height when its content is shorter.
        setFillViewport(true);
        mHorizontalScrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Stored before the listeners run, so a later vertical callback reports this x as
                // both current and old.
                mOldScrollX = l;
                if(mOnScrollChangeListener != null) {
                    mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this, l, CustomizedScrollView.this.getScrollY(), oldl, mOldScrollY);
                }
                if(mOnScrollChangeListeners != null) {
                    for (NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners) {
                        listener.onScrollChange(CustomizedScrollView.this, PicassoUtils.px2dip(getContext(), l), PicassoUtils.px2dip(getContext(), CustomizedScrollView.this.getScrollY()), PicassoUtils.px2dip(getContext(), oldl), PicassoUtils.px2dip(getContext(), mOldScrollY));
                    }
                }
            }
        };
        addView(mHorizontalScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFrameLayout = new FrameLayout(context);
        // WRAP_CONTENT lets the frame grow wider than the viewport, which gives the horizontal
        // scroller its range.
        mHorizontalScrollView.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addScrollChangeListener(OnScrollChangeListener listener) {
        // The list is created on first add. Adding the same listener twice means it is called
        // twice per scroll.
        if(mOnScrollChangeListeners == null) {
            mOnScrollChangeListeners = new ArrayList<>();
        }
        mOnScrollChangeListeners.add(listener);
    }

    public FrameLayout getChildFrame() {
        return mFrameLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mOldScrollY = t;
        if(mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, mHorizontalScrollView.getScrollX(), t, mOldScrollX, oldt);
        }
        if(mOnScrollChangeListeners != null) {
            for (OnScrollChangeListener listener : mOnScrollChangeListeners) {
                listener.onScrollChange(CustomizedScrollView.this, PicassoUtils.px2dip(getContext(), mHorizontalScrollView.getScrollX()), PicassoUtils.px2dip(getContext
                        (), t), PicassoUtils.px2dip(getContext(), mOldScrollX), PicassoUtils.px2dip(getContext(), oldt));
            }
        }
    }

    public void removeScrollChangeListener(OnScrollChangeListener listener) {
        if(mOnScrollChangeListeners != null) {
            // List.remove(Object) drops only the first match, so a listener added twice stays
            // registered once.
            mOnScrollChangeListeners.remove(listener);
        }
    }

    /**
     * Offsets are pixels. An axis whose value is zero or negative is left where it is, so 0 never
     * scrolls back to the start. Each axis is posted separately and scrolled only on its own view.
     */
    public void setContentOffset(final int contentOffsetX, final int contentOffsetY, final boolean animated) {
        if (contentOffsetY > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (animated)
                        smoothScrollTo(0, contentOffsetY);
                    else
                        scrollTo(0, contentOffsetY);
                }
            });
        }

        if (contentOffsetX > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (animated) {
                        mHorizontalScrollView.smoothScrollTo(contentOffsetX, 0);
                    } else {
                        mHorizontalScrollView.scrollTo(contentOffsetX, 0);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier single listener. Passing null stops these pixel callbacks, and the
     * added listeners are unaffected.
     */
    public void setScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }

    public void showIndicator(boolean enable) {
        setHorizontalScrollBarEnabled(enable);
        setVerticalScrollBarEnabled(enable);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(enable);
        mHorizontalScrollView.setVerticalScrollBarEnabled(enable);
    }
}
