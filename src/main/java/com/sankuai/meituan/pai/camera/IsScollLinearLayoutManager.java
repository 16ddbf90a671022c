/*
 * A LinearLayoutManager that adds a switch for vertical scrolling. setScrollEnabled(false) makes
 * canScrollVertically return false, so the attached RecyclerView stops scrolling vertically. When
 * the switch is on, the answer comes from the superclass, which depends on the orientation.
 * Horizontal scrolling is never affected.
 */
package com.sankuai.meituan.pai.camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 可设置RecycleView禁用滑动的LinearLayoutManager
 */
public class IsScollLinearLayoutManager extends LinearLayoutManager {


    /**
     * Starts true, so the manager behaves like a plain LinearLayoutManager until
     * setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;

    public IsScollLinearLayoutManager(Context context) {
        super(context);
    }

    public IsScollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public IsScollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
