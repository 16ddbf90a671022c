/*
 * Builds a SwipeRefreshView on the application context and switches it between panels. After each
 * switch it checks the visibility of the error view, the SwipeRefreshLayout and the empty view. A
 * retry listener set on the wrapper must fire when the error panel's retry button is clicked.
 */
package com.sankuai.meituan.pai.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.widget.swiperefreshview.SwipeRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The task lists' wrapper: one panel at a time (list, error, login, empty), and the error panel's
 * retry reaches the list's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRefreshViewTest {

    @Test
    public void onlyThePanelAskedForShowsAndRetryReachesTheList() {
        SwipeRefreshView view = new SwipeRefreshView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] retried = new boolean[1];
        view.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retried[0] = true;
            }
        });

        view.showError();
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, view.getSwipeRefreshLayout().getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_view).getVisibility());
        // The listener was set on the wrapper, not on this button, so the click proves the wrapper
        // passes it on.
        view.findViewById(R.id.error_retry_button).performClick();
        assertTrue(retried[0]);

        // Switching back must hide the error panel again, so each show call resets the other
        // panels instead of only revealing its own.
        view.showSwipeRefresh();
        assertEquals(View.VISIBLE, view.getSwipeRefreshLayout().getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.error_view).getVisibility());
    }
}
