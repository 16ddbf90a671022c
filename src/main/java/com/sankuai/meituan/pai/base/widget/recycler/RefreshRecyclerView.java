/*
 * The constructor stacks a SwipeRefreshLayout holding the RecyclerView, which takes all spare
 * height, above a hidden no-more text. Load-more runs only while four gates are open: loadMoreAble
 * as the caller's switch, loadingMore as the guard against repeat firing, the adapter's
 * loadMoreEnabled flag, and the no-more view being hidden. The caller closes a load through
 * dismissSwipeRefresh, resetLoadMore or showNoMore, each of which clears loadingMore.
 */
package com.sankuai.meituan.pai.base.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;

/**
 * A list under a pull-to-refresh layout. A pull runs the refresh action; reaching the last row
 * runs the load-more action while the adapter offers more. {@link #showNoMore} ends that until
 * the next refresh: the adapter's loading row goes and the no-more view under the list shows.
 */
public class RefreshRecyclerView extends LinearLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView noMoreView;
    private RecyclerAdapter<?> adapter;
    private Action refreshAction;
    private Action loadMoreAction;
    /**
     * The caller's switch, on by default; turning it off stops load-more without touching the
     * no-more view.
     */
    private boolean loadMoreAble = true;
    /**
     * Set when load-more fires and cleared only by a pull, dismissSwipeRefresh, resetLoadMore or
     * showNoMore, so scrolling fires the action at most once per load.
     */
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the refresh layout fill whatever height the no-more view
        // leaves.
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        noMoreView = new TextView(context);
        noMoreView.setText("没有更多了");
        noMoreView.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, 24px above and below, and is not scaled by density.
        noMoreView.setPadding(0, 24, 0, 24);
        noMoreView.setVisibility(GONE);
        addView(noMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears loadingMore and hides the no-more view but leaves the adapter's
                // loadMoreEnabled as it was; resetLoadMore is what sets that back on.
                loadingMore = false;
                noMoreView.setVisibility(GONE);
                if (refreshAction != null) {
                    refreshAction.onAction();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy <= 0 skips upward scrolls and the zero-distance callback RecyclerView sends
                // after a layout, so load-more fires only on a downward scroll.
                if (loadMoreAction == null || !loadMoreAble || loadingMore || adapter == null
                        || !adapter.loadMoreEnabled || noMoreView.getVisibility() == VISIBLE || dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                // Fires once the last visible position reaches the final item, e.g. with 20 items
                // when position 19 comes into view; only LinearLayoutManager and its subclasses
                // such as GridLayoutManager are checked, so other managers never trigger
                // load-more.
                if (manager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadingMore = true;
                    loadMoreAction.onAction();
                }
            }
        });
    }

    /**
     * Replaces the vertical LinearLayoutManager that the constructor sets by default.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The adapter is kept so that the scroll listener and the no-more calls can read and change
     * its load-more state.
     */
    public void setAdapter(RecyclerAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /** Scrolls the list (a grid or a column) so that the row at this position is at its top. */
    public void MoveToGridLayoutPosition(int position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An offset of 0 puts the row flush with the top, where plain scrollToPosition only
        // scrolls far enough to bring it into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSwipeRefreshColors(int... colors) {
        swipeRefreshLayout.setColorSchemeColors(colors);
    }

    public void setSwipeRefreshLayoutEnable(boolean enable) {
        // Disabling it stops pulls from starting a refresh; load-more on scroll still works.
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setRefreshAction(Action action) {
        refreshAction = action;
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
    }

    public void setLoadMoreAble(boolean able) {
        loadMoreAble = able;
    }

    /** Hides the refresh indicator and lets the next load-more run. */
    public void dismissSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        // Clearing loadingMore here lets this call also end a load-more, not only a refresh.
        loadingMore = false;
    }

    /** Back to a list that may load more (a refresh from its first page). */
    public void resetLoadMore() {
        loadingMore = false;
        noMoreView.setVisibility(GONE);
        if (adapter != null) {
            // Turns the adapter's own gate back on so the scroll listener can fire again.
            adapter.loadMoreEnabled = true;
        }
    }

    public void showNoMore() {
        loadingMore = false;
        // While this view is visible the scroll listener returns early, so no load-more runs until
        // a pull or resetLoadMore hides it.
        noMoreView.setVisibility(VISIBLE);
        if (adapter != null) {
            adapter.showNoMore();
        }
    }

    public View getNoMoreView() {
        return noMoreView;
    }
}
