/*
 * Checks, under Robolectric, that a PullToRefreshScrollView passes a scroll of its inner
 * ScrollView to the listener set with setOnScrollListener, exactly once and with the new vertical
 * offset.
 */
package com.sankuai.android.spawn.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshScrollViewTest {

    /** The scroll view that the library makes reports each change of its offset to the listener. */
    @Test
    public void scrollChangesReachTheListener() {
        // The view is built inside an AppCompat light theme wrapper around the test application,
        // and the attribute set is null, so no XML attributes are given.
        PullToRefreshScrollView view = new PullToRefreshScrollView(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light), null);
        // Collects every offset the listener receives, in order, so the test can check both how
        // many calls came and what they carried.
        final List<Integer> offsets = new ArrayList<>();
        view.setOnScrollListener(new PullToRefreshScrollView.ScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                offsets.add(scrollY);
            }
        });
        ScrollView scrollView = view.getRefreshableView();
        View content = new View(scrollView.getContext());
        content.setMinimumHeight(1000);
        // A 1000px-tall child in a viewport at most 300px tall leaves at least 700px of range, so
        // ScrollView does not clamp the later scroll to 40.
        scrollView.addView(content, new ViewGroup.LayoutParams(480, 1000));
        // Measuring and laying out the outer view at 480x300 gives the inner ScrollView a real
        // size; without a size there is no scroll range and scrollTo would stay at 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 300);
        scrollView.scrollTo(0, 40);
        // what the view root does on its next traversal after a scroll
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        // One call shows that the single dispatch produced a single report, and 40 shows that the
        // value passed is the inner ScrollView's new offset.
        assertEquals(1, offsets.size());
        assertEquals(40, (int) offsets.get(0));
    }
}
