/*
 * Builds SearchTypeHolder rows for PoiCategory items, giving each row the context for colour
 * lookups and the shared click listener; RecyclerAdapter holds the list.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.PoiCategory;

public class SearchTypeAdapter extends RecyclerAdapter<PoiCategory> {
	private Context context;
	private ObjectItemInterface itemListener;

	public SearchTypeAdapter(Context context, ObjectItemInterface classItemListener) {
		super(context);
		this.context = context;
		itemListener = classItemListener;
	}

	@Override
	public BaseViewHolder<PoiCategory> onCreateBaseViewHolder(ViewGroup parent,
			int viewType) {
		// Each holder needs the context for the colours it applies on bind and on tap.
		return new SearchTypeHolder(context, parent, itemListener);
	}
}
