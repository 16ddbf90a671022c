/*
 * Binds the MallPoi items given to setData to the platform's two-line list rows.
 */
package com.sankuai.meituan.pai.mall.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.wallet.BaseListAdapter;

import java.util.List;

/**
 * The places that a save found similar: each row its name over its address.
 */
public class PoiListAdapter extends BaseListAdapter<MallPoi> {

	public PoiListAdapter(Context context) {
		super(context);
	}

	public void setData(List<MallPoi> pois) {
		setItems(pois);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a new row is inflated. In
		// android.R.layout.simple_list_item_2, text1 holds the point name and text2 the address,
		// both refilled for each position.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		MallPoi poi = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(poi.getPointName());
		((TextView) view.findViewById(android.R.id.text2)).setText(poi.getAddress());
		return view;
	}
}
