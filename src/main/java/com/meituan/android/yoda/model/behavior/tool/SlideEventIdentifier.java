/*
 * Classifies a single-pointer gesture as a slide or not, using only its ACTION_DOWN and ACTION_UP
 * events; the result stays in isSlide until the next down resets it.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class SlideEventIdentifier {
    private static final String TAG = SlideEventIdentifier.class.getSimpleName();

    //保存down事件的坐标
    private float downX;
    private float downY;
    //记录down事件的时间
    private long downTime;
    private boolean isSlide = false;
    /**
     * Device-scaled touch slop in pixels from ViewConfiguration: the distance a pointer may move
     * and still count as stationary.
     */
    private int touchSlop = 0;

    SlideEventIdentifier(Context context) {
        int touchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
        this.touchSlop = touchSlop;
    }

    void handleEvent(MotionEvent event) {
        // Compared with getAction, so ACTION_MOVE and multi-pointer actions leave the state
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isSlide = false;
            downX = event.getRawX();
            downY = event.getRawY();
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 按下时间不超过点击超时且移动未超过touchSlop时按点击处理，否则移动距离超过touchSlop才算滑动
            if (System.currentTimeMillis() - downTime <= ViewConfiguration.getTapTimeout()
                    && Math.abs(event.getRawX() - downX) <= touchSlop && Math.abs(event.getRawY() - downY) <= touchSlop) {
                isSlide = false;
            } else {
                // Both branches reduce to distance alone: a press held past the tap timeout but
                // within touchSlop is still not a slide. With touchSlop 24, down at (100,100) and
                // up at (110,130), dy is 30, which is more than 24, so isSlide becomes true.
                isSlide = Math.abs(event.getRawX() - downX) > touchSlop|| Math.abs(event.getRawY() - downY) >touchSlop;
            }
        }
    }


    boolean isSlide() {
        return isSlide;
    }

}
