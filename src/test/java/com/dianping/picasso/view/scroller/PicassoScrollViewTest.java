/*
 * Builds a PicassoScrollView in a started activity, puts a 3000-pixel-tall view in the child frame
 * of its inner CustomizedScrollView, and asks for offset 300 without animation. Once the main
 * looper is idled, the inner view must be scrolled to 300 and an added listener must have seen
 * 300. No density qualifier is set, so at the default density of 1 the dip offsets the listener
 * gets equal pixels.
 */
package com.dianping.picasso.view.scroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PicassoScrollViewTest {

    @Test
    public void theDynamicViewsScrollViewScrollsItsContentToTheGivenOffset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoScrollView scrollView = new PicassoScrollView(activity);
        // The test expects the inner CustomizedScrollView to be the outer view's first child.
        CustomizedScrollView inner = (CustomizedScrollView) scrollView.getChildAt(0);
        View content = new View(activity);
        // Content 3000 pixels tall leaves room for a 300 offset; shorter content would clamp the
        // scroll.
        inner.getChildFrame().addView(content, new FrameLayout.LayoutParams(200, 3000));
        activity.setContentView(scrollView);
        final List<Integer> offsets = new ArrayList<>();
        inner.addScrollChangeListener((v, x, y, oldX, oldY) -> offsets.add(y));

        inner.setContentOffset(0, 300, false);
        // Idling runs posted work such as layout, so the scroll has taken effect before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(300, inner.getScrollY());
        // The listener may fire more than once, so the test only requires 300 among the offsets
        // and prints them on failure.
        assertTrue(offsets.toString(), offsets.contains(300));
    }
}
