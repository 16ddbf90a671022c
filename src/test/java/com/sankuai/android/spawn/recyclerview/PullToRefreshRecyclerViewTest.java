/*
 * Checks when a PullToRefreshRecyclerView reports itself ready for a pull from the top or from the
 * end, using a real LinearLayoutManager and a fixed adapter in a 480x300 box. Each check lays the
 * view out first, so the answer reflects the rows the list has actually placed.
 */
package com.sankuai.android.spawn.recyclerview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshRecyclerViewTest {

    /**
     * Measures exactly at 480x300 and lays out at the origin. Calling it again after
     * scrollToPosition matters because that method only requests a layout, and the list moves to
     * the target row during the layout pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 300);
    }

    /** A list of 20 rows of 100px in a 300px view: a pull may start at the top, not at the end, until the list is scrolled down. */
    @Test
    public void pullStartsAtTheTopAndEndsAtTheLastRow() {
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light));
        RecyclerView list = (RecyclerView) view.getRefreshableView();
        // Without a layout manager the RecyclerView places no rows at all, so this must come
        // before the adapter is used.
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is a fixed 100px tall, so 20 rows make 2000px of content against at
                // most 300px of height, and the first and last rows can never be on screen
                // together.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        layout(view);
        // At rest row 0 sits at the top edge, so a pull from the start is allowed while one from
        // the end is not.
        assertTrue(view.isReadyForPullStart());
        assertFalse(view.isReadyForPullEnd());

        // Index 19 is the last of the 20 rows; scrolling to it brings the bottom of the content
        // into view and moves row 0 off screen, which flips both answers.
        list.scrollToPosition(19);
        layout(view);
        assertFalse(view.isReadyForPullStart());
        assertTrue(view.isReadyForPullEnd());
    }

    /** A list with no rows yet is not ready for a pull from the end. */
    @Test
    public void anEmptyListIsNotReadyForPullEnd() {
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light));
        layout(view);
        // Here there is no layout manager and no adapter, so nothing is laid out, and the end
        // check must still answer false rather than count an empty list as being at its end.
        assertFalse(view.isReadyForPullEnd());
    }
}
