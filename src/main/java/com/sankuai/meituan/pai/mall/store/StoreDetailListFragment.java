/*
 * Shows a mall's stores grouped by floor in an expandable list, with every floor expanded.
 * onCreate starts a network load for the "poiId" argument. The loader callback rebuilds the
 * ordered floor names and a map from floor name to stores, and the adapter reads both. The adapter
 * is attached either when the view is created or when the data arrives, whichever finds both
 * ready.
 */
package com.sankuai.meituan.pai.mall.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.ExceptionAwareLoader;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.mall.model.FloorVo;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreItem;
import com.sankuai.meituan.pai.model.datarequest.mall.request.StoreDetailRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class StoreDetailListFragment extends BaseFragment {

	private int poiId = 0;
	/**
	 * The list gives the group order and the map holds each floor's stores by name. With two
	 * floors both named "1F", the list has two groups but the map keeps the later store list, so
	 * both groups show it.
	 */
	private List<String> floorNames = new ArrayList<String>();
	private Map<String, List<StoreItem>> itemsByFloor = new HashMap<String, List<StoreItem>>();

	private LoaderManager.LoaderCallbacks<List<FloorVo>> floorLoader = new FloorLoaderCallbacks(
			this);
	StoreDetailAdapter adapter;

	@InjectView(R.id.lv_store_detail)
	ExpandableListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments or a poiId of 0, nothing is loaded and the list stays empty.
		if (getArguments() != null) {
			poiId = getArguments().getInt("poiId");
			if (poiId != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("poiId", poiId);
				// Uses loader id 0 on the fragment's own loader manager; a restart replaces any
				// earlier load.
				getLoaderManager().restartLoader(0,
						bundle, floorLoader);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_detail_list,
				container, false);

		return view;
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.adapter = new StoreDetailAdapter(this,
				getActivity());
		// Attaches the adapter only if floors already arrived; otherwise onLoadFinished does it
		// when they come.
		if (!floorNames.isEmpty()) {
			listView.setAdapter(adapter);
			for (int i = 0; i < floorNames.size(); i++) {
				listView.expandGroup(i);
			}
		}

	};



	/** Loads the mall's floors (args: poiId) and shows them, each floor's stores under it. */
	static class FloorLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<FloorVo>> {

		private final StoreDetailListFragment fragment;

		FloorLoaderCallbacks(StoreDetailListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<List<FloorVo>> onCreateLoader(int id, Bundle args) {
			final int poiId = args.getInt("poiId");
			return new ExceptionAwareLoader<List<FloorVo>>(fragment.getActivity()) {
				@Override
				protected List<FloorVo> doLoad() throws Exception {
					return new StoreDetailRequest(poiId).execute(DataSource.NET);
				}
			};
		}

		@Override
		public void onLoadFinished(Loader<List<FloorVo>> loader, List<FloorVo> floors) {
			// A result that arrives while detached or before the view exists is dropped, so the
			// floors are not kept for later.
			if (fragment.getActivity() == null || fragment.listView == null) {
				return;
			}
			if (floors == null) {
				// A null list means the load failed; the exception held by ExceptionAwareLoader is
				// passed to showError.
				fragment.showError(((ExceptionAwareLoader<List<FloorVo>>) loader).getException());
				return;
			}
			fragment.floorNames.clear();
			fragment.itemsByFloor.clear();
			for (FloorVo floor : floors) {
				fragment.floorNames.add(floor.getFloor());
				// A floor with no store list gets an empty one, so the adapter's lookups always
				// find a list for each name.
				fragment.itemsByFloor.put(floor.getFloor(),
						floor.getPoiList() != null ? floor.getPoiList() : new ArrayList<StoreItem>());
			}
			// The adapter is set again instead of notified, and every group is expanded again
			// after each load.
			fragment.listView.setAdapter(fragment.adapter);
			for (int i = 0; i < fragment.floorNames.size(); i++) {
				fragment.listView.expandGroup(i);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<FloorVo>> loader) {
		}
	}

	/** The floors as groups, their stores' names as children. */
	static class StoreDetailAdapter extends BaseExpandableListAdapter {

		private final StoreDetailListFragment fragment;
		private final LayoutInflater inflater;

		StoreDetailAdapter(StoreDetailListFragment fragment, Context context) {
			this.fragment = fragment;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return fragment.floorNames.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Looks up the floor by name in the map, so duplicate names share the last list
			// stored.
			return fragment.itemsByFloor.get(getGroup(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return fragment.floorNames.get(groupPosition);
		}

		@Override
		public StoreItem getChild(int groupPosition, int childPosition) {
			return fragment.itemsByFloor.get(getGroup(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are the stores' poi ids; hasStableIds returns false, so the list does not
			// rely on them.
			return getChild(groupPosition, childPosition).getPoiId();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered, otherwise inflates a platform one-line
			// layout.
			TextView view = (TextView) (convertView != null ? convertView
					: inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
			view.setText(getGroup(groupPosition));
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			TextView view = (TextView) (convertView != null ? convertView
					: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
			view.setText(getChild(groupPosition, childPosition).getPointName());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
