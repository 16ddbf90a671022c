package com.sankuai.meituan.pai.base.widget.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical list under a pull-to-refresh layout. A pull, or {@link #startRefresh}, asks the
 * listener for the first page; reaching the last row asks it for more, until the screen reports
 * state 1 (nothing more to load). State 0 ends a load and lets the next one start.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private OnRefreshListener listener;
    private boolean loading;
    private boolean scrollToTopEnabled = true;
    private int state;
    private View emptyView;
    private View errorView;
    private boolean loadMoreEnabled = true;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.Adapter adapter = view.getAdapter();
                if (listener == null || !loadMoreEnabled || loading || state == 1 || adapter == null || dy <= 0) {
                    return;
                }
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setRecyclerAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setScrollToTopEnabled(boolean enabled) {
        scrollToTopEnabled = enabled;
    }

    /** Shows the refresh indicator and asks for the first page once the view is laid out. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                refresh();
            }
        });
    }

    private void refresh() {
        loading = true;
        state = 0;
        if (scrollToTopEnabled) {
            recyclerView.scrollToPosition(0);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** 0: the load is over, more may follow; 1: nothing more to load; 2: the load failed. */
    public void setState(int state) {
        this.state = state;
        loading = false;
        setRefreshing(false);
        if (errorView != null) {
            errorView.setVisibility(state == 2 ? VISIBLE : GONE);
        }
        if (emptyView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            emptyView.setVisibility(state != 2 && (adapter == null || adapter.getItemCount() == 0) ? VISIBLE : GONE);
        }
    }

    /** Put in this list's parent, shown while a finished load leaves the list empty; it replaces the last one. */
    public void setEmptyView(View view) {
        if (emptyView != null && emptyView != view) {
            emptyView.setVisibility(GONE);
        }
        emptyView = view;
        view.setVisibility(GONE);
        if (view.getParent() == null) {
            ((ViewGroup) getParent()).addView(view);
        }
    }

    /** Put in this list's parent, shown while the last load failed. */
    public void setErrorView(View view) {
        errorView = view;
        view.setVisibility(GONE);
        ((ViewGroup) getParent()).addView(view);
    }

    /** Whether scrolling to the list's end asks for the next page. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }
}
