package com.dianping.titans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The container's WebView; while touches are filtered (a mask lies over the page) it takes none.
 */
public class TitansWebView extends WebView {

    private boolean filterTouch;

    public TitansWebView(Context context) {
        super(context);
    }

    public TitansWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterTouch(boolean filterTouch) {
        this.filterTouch = filterTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !filterTouch && super.dispatchTouchEvent(event);
    }
}
