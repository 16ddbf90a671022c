package com.sankuai.meituan.pai.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sankuai.meituan.pai.model.datarequest.DataSource;

/**
 * A loaded list that the user pulls down to load again from the start. Its list is the
 * pull-to-refresh library's; a load that fails with nothing shown offers the retry view.
 */
public abstract class PullToRefreshListFragment<D, I> extends ModelItemListFragment<D, I>
        implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView pullToRefreshView;

    protected View createPullToRefreshView() {
        PullToRefreshListView view = new PullToRefreshListView(getActivity());
        view.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected View createListView() {
        pullToRefreshView = (PullToRefreshListView) createPullToRefreshView();
        return pullToRefreshView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    /** Loads the list again from its first page; the rows shown go when the first page comes. */
    public void refresh() {
        Bundle args = new Bundle();
        args.putBoolean("refresh", true);
        setListAdapter(null);
        getLoaderManager().restartLoader(hashCode(), args, this);
    }

    @Override
    protected void handleLoadResult(android.support.v4.content.Loader<D> loader, D data, Exception exception) {
        if (pullToRefreshView != null) {
            pullToRefreshView.onRefreshComplete();
        }
    }

    @Override
    protected void handleLoadError(Exception exception, D data) {
        boolean empty = getListAdapter() == null || getListAdapter().getCount() == 0;
        setRetryShown(exception != null && empty);
        if (exception != null) {
            showError(exception);
        }
    }

    protected DataSource getRequestSource() {
        return DataSource.NET;
    }

    /** The action bar's progress, while a page loads. */
    protected void setActionBarEnabled(boolean enabled) {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(enabled);
        }
    }
}
