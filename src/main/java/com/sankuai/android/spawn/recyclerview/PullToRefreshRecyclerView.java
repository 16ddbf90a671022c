/*
 * Pull-to-refresh wrapper whose refreshable view is a RecyclerView, built through an overridable
 * factory method. The base class asks isReadyForPullStart and isReadyForPullEnd whether a pull may
 * begin. Both methods inspect the attached child views of the stored recyclerView, so they rely on
 * createRecyclerView having set it.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshRecyclerView extends PullToRefreshBase {

    private RecyclerView recyclerView;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    /**
     * The list scrolls vertically, so the pull comes from its top or bottom.
     */
    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    /**
     * Stores the created RecyclerView for isReadyForPullStart() and isReadyForPullEnd(). An override that doesn't call super leaves
     * recyclerView null.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {

        recyclerView = new RecyclerView(context, attrs);
        return recyclerView;
    }


    @Override
    protected boolean isReadyForPullStart() {
        // An empty list counts as being at its top, so pull-to-start is allowed.
        if (recyclerView.getChildCount() > 0) {
            View firstVisibleChild = recyclerView.getChildAt(0);
            // Ready only when the first child is adapter position 0 and its top edge sits at 0; a
            // first item scrolled partly away, e.g. top -20, is not ready.
            if (recyclerView.getChildPosition(firstVisibleChild) == 0) {
                return recyclerView.getChildAt(0).getTop() == 0;
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // An empty list never allows pull-to-end, unlike the start check.
        if (recyclerView.getChildCount() == 0) {
            return false;
        }
        int lastVisibleChildIdx = recyclerView.getChildCount() - 1;
        // Converts the last child's index into its adapter position.
        lastVisibleChildIdx = recyclerView.getChildPosition(recyclerView.getChildAt(lastVisibleChildIdx));

        // With 20 items, last position 19 passes as 19 >= 19; getAdapter() must be set whenever
        // the list has children.
        boolean lastItemVisible = lastVisibleChildIdx >= recyclerView.getAdapter().getItemCount() - 1;
        if (lastItemVisible) {
            // The last item must also be fully shown, with its bottom not past the list's bottom.
            lastItemVisible = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getBottom();
        }

        return lastItemVisible;
    }

}
