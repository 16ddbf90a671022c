/*
 * A paged pull-to-refresh list that loads more items as the user scrolls to the end of the list,
 * or to its start in top-loading mode. Each page is fetched by restarting one loader, keyed by
 * hashCode(). onRetry passes "refresh" so that a new DataRequest is created, while loadMore reuses
 * the current one. Once a result is handled, the loader is destroyed, its items are appended
 * through the ItemAdapter, and the load-more view is shown or removed depending on
 * dataRequest.hasMore(). The loading flag and the cached scroll positions keep a page from being
 * requested twice.
 */
package com.sankuai.meituan.pai.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sankuai.android.spawn.base.PointsLoopView;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PagedItemListFragment<D, I> extends PullToRefreshListFragment<D, I> implements AbsListView.OnScrollListener
{
	protected DataRequest<D> dataRequest;
	/**
	 * Set in onCreateLoader and cleared when a result is handled; while it is true, no further
	 * page is requested.
	 */
	public boolean loading;
	protected int lastVisibleItem;
	protected int firstVisibleItem;
	/**
	 * The adapter's item count just before a page load; top-loading mode uses it to restore the
	 * scroll position.
	 */
	protected int previousCount;
	// 0: more items load at the bottom (footer), 1: more items load at the top (header)
	private int loadMode = 0;
	protected PointsLoopView loadMoreView;
	/**
	 * Tracks whether loadMoreView is currently attached as a list header or footer, so that it is
	 * added only once.
	 */
	private boolean footerShown;
	private AbsListView.OnScrollListener externalScrollListener;


	@Override
	protected View createPullToRefreshView() {
		final PullToRefreshListView container = (PullToRefreshListView) super.createPullToRefreshView();
		if (loadMode == 1) {
			container.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		}
		return container;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated against the list for its layout params but not attached; showLoadMoreView adds
		// it when more pages exist.
		loadMoreView = (PointsLoopView) inflater.inflate(R.layout.list_load_more, (ListView) view.findViewById(android.R.id.list), false);
		loadMoreView.setEnabled(false);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					loadMore();
				}
			}
		});
		footerShown = false;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnScrollListener(this);
	}

	@Override
	public void onRetry()
	{
		// A refresh starts over, so the count saved for repositioning is reset.
		previousCount = 0;
		Bundle args = new Bundle();
		args.putBoolean("refresh", true);
		getLoaderManager().restartLoader(hashCode(), args, this);
		setListShown(false);
	}

	protected PagedLoader<D> createLoader(DataRequest<D> dataRequest) {
		return new PagedLoader<D>(getActivity(), null,
				null, false, dataRequest, getRequestSource());
	}

	@Override
	public android.support.v4.content.Loader<D> onCreateLoader(int i,
			Bundle bundle) {
		loading = true;
		showLoading();
		// A refresh, or the very first load, gets a new DataRequest; a plain loadMore keeps the
		// existing one.
		boolean refresh = bundle != null && bundle.getBoolean("refresh");
		if (dataRequest == null || refresh) {
			dataRequest = createDataRequest(refresh);
		}
		return createLoader(dataRequest);
	}

	@Override
    public void handleLoadResult(android.support.v4.content.Loader<D> loader, D data, Exception exception) {
        super.handleLoadResult(loader, data, exception);
		if (getActivity()==null || !isVisible()) {
			return;
		}
		setListShown(true);
		// The loader is dropped once its result is taken; the next page restarts it under the same
		// id.
		getLoaderManager().destroyLoader(hashCode());

		if (exception != null) {
			exception.printStackTrace();
		}

		// If the request was created elsewhere, it is adopted from the loader.
		if (dataRequest == null) {
			dataRequest = ((PagedLoader<D>) loader).getDataRequest();
		}

		hideLoading();
		loading = false;

		ensureAdapter();
		List<I> items = new ArrayList<I>();
		if (convertItems(data) != null) {
			items.addAll(convertItems(data));
		}
		// In top-loading mode, items are reversed before they are added.
		if (loadMode == 1 && !CollectionUtils.isEmpty(items)) {
			Collections.reverse(items);
		}
		addItems(items);

		updateFooterVisibility();

		if (loadMode == 1) {
			// For example, with 41 rows counted after the load and 20 before it, position 41 - 20
			// - 1 = 20 is selected.
			getListView().setSelection(getListView().getCount() - previousCount - 1);
		}
	}

	protected void ensureAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(createAdapter());
		}
	}

	protected void addItems(List<I> items) {
		((ItemAdapter<I>)getListAdapter()).addAll(items);
	}

	public void showLoading() {
		setActionBarEnabled(true);
	}

	public void hideLoading() {
		setActionBarEnabled(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// onScroll fires repeatedly for the same position, so nothing is done unless the relevant
		// edge actually moved.
		if ((loadMode == 0 && lastVisibleItem == firstVisibleItem + visibleItemCount)
				|| (loadMode == 1 && this.firstVisibleItem == firstVisibleItem)) {
			return;
		}

		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.firstVisibleItem = firstVisibleItem;
		if (dataRequest == null || !dataRequest.hasMore()) {
			return;
		}

		// Bottom trigger: the last visible index reaches the total. For example, first 10 plus 8
		// visible gives 18, which is at least 18 of 18, so a load starts when none is running.
		boolean loadBottom = loadMode == 0
				&& visibleItemCount > 0 && lastVisibleItem >= totalItemCount && !loading;
		// Top trigger: the first visible row is 0, or 1 when the load-more header occupies
		// position 0.
		boolean loadTop = loadMode == 1
				&& visibleItemCount > 0 && this.firstVisibleItem <= (footerShown ? 1 : 0) && !loading;

		if (loadBottom || loadTop) {
			loadMore();
		}
	}

	@Override
	public void onDestroyView() {
		// Detached before super clears the list reference; the load-more animation is stopped
		// afterwards.
		getListView().setOnScrollListener(null);
		super.onDestroyView();
		loadMoreView.stop();
		loadMoreView = null;
	}

	protected void setFooterText(String more) {
		// Stopped first: stopping puts back the text the loop started with.
		loadMoreView.stop();
		if (TextUtils.isEmpty(more)) {
			loadMoreView.setText(R.string.list_no_more);
		} else {
			loadMoreView.setText(more);
		}
		loadMoreView.setEnabled(true);
	}

	protected void showNoMoreMessage() {
		try {
			if (getActivity() == null || !isVisible()) {
				return;
			}
			setFooterText(getString(R.string.list_no_more));
		} catch (Exception e) {
			//ignore this
		}
	}

	protected void loadMore() {
		// Saves the count for repositioning, switches the view to its loading state, then restarts
		// the loader with null args so the current DataRequest is reused.
		previousCount = getListAdapter().getCount();
		loadMoreView.setText(R.string.list_loading_more);
		loadMoreView.start();
		loadMoreView.setEnabled(false);
		getLoaderManager().restartLoader(hashCode(), null, PagedItemListFragment.this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	protected abstract ItemAdapter<I> createAdapter();

	protected abstract DataRequest<D> createDataRequest(boolean refresh);

	@Override
	protected void handleLoadError(Exception exception, D data) {
		// A nonzero offset means a later page failed; the rows already shown stay, and only the
		// footer reports no more. First-page errors go to the superclass.
		if (dataRequest != null && dataRequest.getOffset() != 0) {
			if (exception != null) {
				showNoMoreMessage();
			}
		} else {
			super.handleLoadError(exception, data);
		}

	}


	private void updateFooterVisibility() {
		// Requires dataRequest to be set, which onCreateLoader or handleLoadResult ensures before
		// this runs.
		if (dataRequest.hasMore()) {
			if (!footerShown) {
				showLoadMoreView();
			}
			return;
		}

		footerShown = false;
		loadMoreView.stop();
		if (loadMode == 0) {
			getListView().removeFooterView(loadMoreView);
		}
		if (loadMode == 1) {
			getListView().removeHeaderView(loadMoreView);
		}
	}

	public void showLoadMoreView() {
		loadMoreView.setText(R.string.list_loading_more);
		footerShown = true;
		loadMoreView.start();
		if (loadMode == 0) {
			// Added as non-selectable, with null data.
			getListView().addFooterView(loadMoreView, null, false);
		}
		if (loadMode == 1) {
			getListView().addHeaderView(loadMoreView, null, false);
		}
	}


}
