/*
 * FrameLayout that lets its children keep single-finger gestures but takes over a multi-finger
 * gesture when a second finger lands. It leaves the gesture to its children only if both of the
 * first two pointers lie inside the first MsiMapView in its own subtree. findViewOfType locates
 * that map and isPointersInView tests the two pointers against its bounds.
 */
package com.sankuai.meituan.pai.camera.mmp.page.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.msi.lib.map.view.map.MsiMapView;

public class InterceptFrameLayout extends FrameLayout {

    public InterceptFrameLayout(@NonNull Context context) {
        super(context);
    }

    public InterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture is never intercepted, so children always receive its first touch.
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指触摸时，若触点不都在地图区域内，进行事件拦截
                View view = findViewOfType(InterceptFrameLayout.this, MsiMapView.class);
                // Intercepts when no map view exists, or when either of the first two fingers lies
                // outside it. Once intercepted, children get a cancel and the rest of the gesture
                // goes to this layout.
                return view == null || !isPointersInView(event, view);
            default:
        }
        // Moves, ups and every other action are passed to children.
        return false;
    }

    /**
     * 根据 class 递归查找子 view
     */
    public View findViewOfType(View view, Class<?> cls) {
        if (view == null || cls == null) {
            return null;
        }

        // The starting view is tested first, then children depth-first in child order; the first
        // match wins, so with several maps only the earliest one is used.
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View viewOfType = findViewOfType(viewGroup.getChildAt(i), cls);
                if (viewOfType != null) {
                    return viewOfType;
                }
            }
        }
        return null;
    }

    /**
     * 判断前两个触点是否都在 view 的布局区域内
     */
    public boolean isPointersInView(MotionEvent event, View view) {
        // Fewer than two pointers counts as "not inside".
        if (event.getPointerCount() < 2) {
            return false;
        }
        final float x1 = event.getX(0);
        final float y1 = event.getY(0);
        final float x2 = event.getX(1);
        final float y2 = event.getY(1);
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int[] origin = new int[2];
        getLocationOnScreen(origin);
        // Event coordinates are relative to this layout, so the map's screen position is shifted
        // by this layout's screen position. E.g. map at screen y 300, layout at y 200: startY is
        // 100, and a touch at local y 150 is inside if the map is at least 50 tall.
        final int startX = location[0] - origin[0];
        final int startY = location[1] - origin[1];
        final int endX = startX + view.getWidth();
        final int endY = startY + view.getHeight();
        // Edges are inclusive; only pointers 0 and 1 are checked, and any third finger is ignored.
        boolean ptr1Inview = x1 >= startX && x1 <= endX && y1 >= startY && y1 <= endY;
        boolean ptr2Inview = x2 >= startX && x2 <= endX && y2 >= startY && y2 <= endY;
        return ptr1Inview && ptr2Inview;
    }
}
