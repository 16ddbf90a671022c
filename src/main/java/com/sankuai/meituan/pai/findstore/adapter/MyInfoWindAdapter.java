/*
 * Inflates the same layout as the whole info window for every marker and ignores the marker's
 * data; getInfoContents returns null because the full window is already supplied.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.pai.R;

public class MyInfoWindAdapter implements MTMap.InfoWindowAdapter {

	private Context context;

	public MyInfoWindAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_marker_info_window, null);

		return view;

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
