/*
 * Shows one search category name. Binding resets the row to plain text on white, and a tap paints
 * that row highlighted and passes its PoiCategory to the listener. The highlight belongs to the
 * holder, not the data, so it lasts only until that holder is bound again.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.PoiCategory;

public class SearchTypeHolder extends BaseViewHolder<PoiCategory> {

	private Context context;
	private ObjectItemInterface itemListener;
	private TextView nameText;
	private RelativeLayout layout;

	public SearchTypeHolder(Context context, ViewGroup itemView,
			ObjectItemInterface itemListener) {
		super(itemView, R.layout.item_search_type);
		this.itemListener = itemListener;
		this.context = context;
	}

	@Override
	public void onInitializeView() {
		super.onInitializeView();
		nameText = (TextView) findViewById(R.id.item_search_type_tv);
		layout = (RelativeLayout) findViewById(R.id.item_search_type_rl);
	}

	@Override
	public void onItemViewClick(PoiCategory data) {
		super.onItemViewClick(data);
		// With no listener the row is neither highlighted nor reported.
		if (itemListener != null) {
			nameText.setTextColor(context.getResources().getColor(
					R.color.color_29A0E6));
			layout.setBackgroundResource(R.color.color_F7F9FA);
			itemListener.onObjectItemReceived(data);
		}
	}

	@Override
	public void setData(PoiCategory data, int id, int itemPosition) {
		// The reset colours below undo a highlight left on a recycled holder; a null item skips
		// them.
		super.setData(data, id, itemPosition);
		if (data == null) {
			return;
		}
		nameText.setText(data.itemName);
		nameText.setTextColor(context.getResources().getColor(
				R.color.color_525F66));
		layout.setBackgroundResource(R.color.color_ffffff);
	}
}
