/*
 * Shows one found store as its name, address and distance, and passes the tapped DupPoiInfo to the
 * listener.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.DupPoiInfo;

public class FindStoreHolder extends BaseViewHolder<DupPoiInfo> {

	private ObjectItemInterface itemListener;
	private TextView wordText;
	private TextView addressText;
	private TextView distanceText;

	public FindStoreHolder(ViewGroup itemView, ObjectItemInterface itemListener) {
		// The base class inflates the row layout; onInitializeView then looks up the text views.
		super(itemView, R.layout.item_find_store_search);
		this.itemListener = itemListener;
	}

	@Override
	public void onInitializeView() {
		super.onInitializeView();
		wordText = (TextView) findViewById(R.id.search_word_tv);
		addressText = (TextView) findViewById(R.id.search_address_tv);
		distanceText = (TextView) findViewById(R.id.search_distance_address_tv);
	}

	@Override
	public void onItemViewClick(DupPoiInfo data) {
		super.onItemViewClick(data);
		// With no listener a tap does nothing beyond the base behaviour.
		if (itemListener != null) {
			itemListener.onObjectItemReceived(data);
		}
	}

	@Override
	public void setData(DupPoiInfo data, int id, int itemPosition) {
		super.setData(data, id, itemPosition);
		// A null item leaves the views with whatever a recycled row last showed.
		if (data == null) {
			return;
		}
		wordText.setText(data.pointName);
		addressText.setText(data.address);
		// The distance is shown as given, so 120 reads 距您120m.
		distanceText.setText("距您" + data.distance + "m");
	}
}
