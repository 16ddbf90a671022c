/*
 * Checks InterceptFrameLayout's touch interception with hand-built MotionEvents. twoFingers builds
 * a pointer-down event for the second of two pointers at the given coordinates. The tests feed
 * such events to onInterceptTouchEvent and to isPointersInView against a view laid out at known
 * bounds.
 */
package com.sankuai.meituan.pai.camera.mmp.page.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The camera page's container: a second finger is taken from the children unless both lie over the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterceptFrameLayoutTest {

    private static MotionEvent twoFingers(float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1;
        coords[0].y = y1;
        coords[1].x = x2;
        coords[1].y = y2;
        // The action packs ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits,
        // marking the second finger's arrival among 2 pointers.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aSecondFingerIsInterceptedWithoutAMapAndAFirstNever() {
        InterceptFrameLayout layout = new InterceptFrameLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        // The only child is a plain View, so a two-finger down is intercepted while a single
        // ACTION_DOWN is not.
        assertTrue(layout.onInterceptTouchEvent(twoFingers(1, 1, 2, 2)));
        long now = SystemClock.uptimeMillis();
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void bothFingersMustLieInsideTheView() {
        InterceptFrameLayout layout = new InterceptFrameLayout(RuntimeEnvironment.getApplication());
        View map = new View(RuntimeEnvironment.getApplication());
        map.layout(0, 0, 100, 100);
        // The view spans 0 to 100 on both axes. A finger at (100, 100) still counts as inside,
        // while x = 101 falls outside, so the right and bottom edges are inclusive.
        assertTrue(layout.isPointersInView(twoFingers(10, 10, 100, 100), map));
        assertFalse(layout.isPointersInView(twoFingers(10, 10, 101, 50), map));
    }
}
