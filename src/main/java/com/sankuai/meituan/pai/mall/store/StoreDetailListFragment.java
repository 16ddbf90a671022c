package com.sankuai.meituan.pai.mall.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.datarequest.mall.model.FloorVo;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Lists the stores of one mall grouped by floor name.
 */
public class StoreDetailListFragment extends BaseFragment {

	private int poiId = 0;
	private List<String> floorNames = new ArrayList<String>();
	private Map<String, List<StoreItem>> itemsByFloor = new HashMap<String, List<StoreItem>>();

	private android.support.v4.app.aj<List<FloorVo>> floorLoader = new FloorLoaderCallbacks(
			this);
	StoreDetailAdapter adapter;

	@InjectView(R.id.lv_store_detail)
	ExpandableListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading starts only when a non-zero poiId is passed in the arguments. With 0, the
		// default, nothing is requested.
		if (getArguments() != null) {
			poiId = getArguments().getInt("poiId");
			if (poiId != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("poiId", poiId);
				getActivity().getSupportLoaderManager().b(floorLoader.hashCode(),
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

	};


}
