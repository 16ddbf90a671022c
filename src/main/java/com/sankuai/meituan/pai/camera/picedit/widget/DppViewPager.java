/*
 * Extends ViewPager to report horizontal swipes to an OnScrollCall and to let paging be switched
 * off. dispatchTouchEvent records the raw X at finger down and finger up. If the finger travelled
 * at least a tenth of the view's measured width and swiping is enabled, it fires the callback with
 * NEXT or PREVIOUS, then always forwards the event to ViewPager. The three touch overrides print
 * any exception and return false instead of throwing it.
 */
package com.sankuai.meituan.pai.camera.picedit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DppViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    public static final int DIRECTION_PREVIOUS = 1;
    public static final int DIRECTION_NEXT = 2;
    /**
     * Raw screen X at the last ACTION_UP, compared with downX to get the swipe distance.
     */
    private float upX;
    private float downX;
    private OnScrollCall scrollCall;

    public interface OnScrollCall{
        void onSwipe(int direction);
    }

    public DppViewPager(Context context) {
        super(context);
    }

    public DppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled){
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean evt = false;
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used so the distance does not shift as the pager itself
                    // moves under the finger.
                    downX = ev.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = ev.getRawX();
                    // Integer division sets the threshold: a width of 1080 gives 108 pixels.
                    int currentX = getMeasuredWidth();
                    // With width 1080, a down at 500 and an up at 300 give 200, which is at least
                    // 108, so a leftward drag reports DIRECTION_NEXT. Only one branch can match,
                    // because the threshold is positive.
                    if(scrollCall != null && (downX - upX) >= currentX / 10 && swipeEnabled){
                        scrollCall.onSwipe( DIRECTION_NEXT );
                    }
                    if(scrollCall != null && (downX - upX) <= -(currentX / 10) && swipeEnabled){
                        scrollCall.onSwipe( DIRECTION_PREVIOUS );
                    }
                    break;
            }
            // Runs after the swipe check, whatever the result, so ViewPager and its children still
            // get every event.
            evt = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return evt;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean evt = false;
        try {
            // Returning false while swiping is disabled stops ViewPager from taking the gesture
            // away from its children.
            if (swipeEnabled && super.onInterceptTouchEvent(ev)) {
                evt = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return evt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean evt = false;
        try {
            evt = super.onTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return evt;
    }

    /** Lets go of the swipe callback and the page listeners when the page goes. */
    public void release() {
        // Clearing the callback reference means a later touch can no longer call into the old
        // listener.
        scrollCall = null;
        clearOnPageChangeListeners();
    }

    public void setScrollCall(OnScrollCall scrollCall){
        this.scrollCall = scrollCall;
    }
}
