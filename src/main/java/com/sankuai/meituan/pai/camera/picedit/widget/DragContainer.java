/*
 * Lets a child panel slide vertically inside a FrameLayout using ViewDragHelper, then settles it
 * at one of two bounds when the finger lifts. onFinishInflate finds the drag view, its touch
 * handle and the tag layer by id, so the inflated layout must contain all three. After every
 * layout, posted runnables recompute topBound and bottomBound. A drag is intercepted only when the
 * touch falls on the handle strip at the top of the drag view. Past that, onTouchEvent feeds the
 * helper only while dragable is true, and computeScroll keeps redrawing until the slide animation
 * finishes.
 */
package com.sankuai.meituan.pai.camera.picedit.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.meituan.pai.R;

/**
 * 可上下拖拽的容器
 */
public class DragContainer extends FrameLayout {

    //拖拽帮助类
    private ViewDragHelper dragHelper;

    //拖拽的View
    private View dragView;

    //触发控制view的位置
    private View touchLayout;

    //标签层
    private View tagLayout;

    // 上下边界
    private int topBound = -1;
    /**
     * The value -1 means not yet measured, and clampViewPositionVertical uses the helper's default
     * until both bounds are set.
     */
    private int bottomBound = -1;

    //是否可以拖拽
    private boolean dragable = false;

    //向上或者为向下拖拽
    private int dragDirection = 0;


    public DragContainer(@NonNull Context context) {
        this(context,null);
    }

    public DragContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDragHelper(context);
    }

    /**
     *生成上下边界
     */
    private void updateBounds(){
        // Posted so the positions are read after the current layout pass has placed the views;
        // topBound becomes the drag view's resting Y.
        dragView.post(new Runnable() {
            @Override
            public void run() {
                topBound = (int) dragView.getY();
            }
        });

        // For a container height of 1600 with the tag layer at Y 1200, bottomBound is 400.
        tagLayout.post(new Runnable() {
            @Override
            public void run() {
                // 容器高度减去标签层的Y坐标
                bottomBound = (int) (getMeasuredHeight() - tagLayout.getY());
            }
        });

    }

    /**
     * Drag辅助类
     */
    private class ViewDragCallback extends ViewDragHelper.Callback{
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        /**
         * 此方法用来顾及view拖动的位置，比如是否超出边界，如果比如是横向滚动，要固定竖直高度的时候，
         * 将top返回当前onTouch的y的高度
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newtop;
            if (topBound != -1 && bottomBound != -1){
                // With bounds 200 and 900, a requested top of 1000 becomes 900 and a top of 50
                // becomes 200.
                newtop = Math.min(Math.max(top,topBound),bottomBound);
                // Only a single move step of more than 40 pixels records a direction, so slow
                // drags leave it at 0 and fall back to the midpoint rule on release.
                if (Math.abs(dy) > 40){
                    dragDirection = dy > 0 ? 1:-1;
                }
            }else {
                newtop = super.clampViewPositionVertical(child, top, dy);
            }

            return newtop;
        }

        /**
         * 此方法在手指抬起时调用
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == dragView){
                float finalleft = releasedChild.getX();
                float finaltop = releasedChild.getY();//当前滑块的位置

                if (dragDirection == 0){
                    //本次滑动拖动方向为0，按照距离来判断
                    if (finaltop > (bottomBound+topBound)/2){
                        finaltop = bottomBound;
                    }else {
                        finaltop = topBound;
                    }
                }else if (dragDirection == -1){
                    //本次滑动方向为一个方向的
                    finaltop = topBound;
                }else if (dragDirection == 1){
                    finaltop = bottomBound;
                }

                // Cleared before the slide starts, so the next drag begins with no direction.
                dragDirection = 0;
                //让滑块移动到指定的位置
                dragHelper.smoothSlideViewTo(releasedChild, (int) finalleft, (int) finaltop);
                // Triggers computeScroll, which steps the slide started just above.
                invalidate();
            }
        }
    }

    private void initDragHelper(Context context) {
        // A sensitivity of 40 divides the helper's touch slop by 40, so a drag starts after very
        // little movement.
        dragHelper = ViewDragHelper.create(this,40,new ViewDragCallback());
    }

    /**
     * 判断当前是否触摸了ViewDragView
     */
    private boolean isTouchOnDragView(MotionEvent ev){
        float x = ev.getX();
        float y = ev.getY();

        View dragonView = dragHelper.findTopChildUnder((int) x, (int) y);
        // The handle strip runs from the drag view's current top down by the touch layout's
        // measured height.
        float dragViewBottom = dragView.getY() + touchLayout.getMeasuredHeight(); //触发控制区域的底部

        //如果点中了拖拽View的控制区域
        if (dragonView == dragView && y <= dragViewBottom){
            return true;
        }

        return false;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the slide, and invalidate schedules the next computeScroll until
        // settling reports it is done.
        if (dragHelper.continueSettling(true)) { //表示动画还没结束
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //在inflater完以后取到整个控制对象和移动对象
        touchLayout = findViewById(R.id.ll_touch_com_page_eidt_new);
        dragView = findViewById(R.id.rl_drag_view_content_page_edit_new);
        tagLayout = findViewById(R.id.view_layout_tag_page_edit_new);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldintercept = false;
        int action = ev.getAction();
        // Cancelling on up or cancel stops any half-started drag, so the next gesture begins
        // fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            dragHelper.cancel();
            shouldintercept = false;
        }else if (isTouchOnDragView(ev)){ //如果触摸了拖动的View
            shouldintercept = true; //准备dragView
        }
        return shouldintercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds(); //生成边界
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean consume = false;
        // When dragable is false every event goes to the FrameLayout's default handling, so the
        // panel does not move.
        if (dragable && (isTouchOnDragView(event)|| dragHelper.shouldInterceptTouchEvent(event))){
            dragHelper.processTouchEvent(event);
            consume = true;
        }else {
            consume = super.onTouchEvent(event);
        }
        return consume;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }
}
