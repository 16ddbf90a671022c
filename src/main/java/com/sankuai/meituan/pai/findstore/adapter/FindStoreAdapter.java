/*
 * Builds FindStoreHolder rows for DupPoiInfo search results and gives each row the same click
 * listener; RecyclerAdapter holds the list and drives binding.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.DupPoiInfo;

public class FindStoreAdapter extends RecyclerAdapter<DupPoiInfo> {
	private Context context;
	private ObjectItemInterface itemListener;

	public FindStoreAdapter(Context context, ObjectItemInterface classItemListener) {
		super(context);
		this.context = context;
		itemListener = classItemListener;
	}

	@Override
	public BaseViewHolder<DupPoiInfo> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
		return new FindStoreHolder(parent, itemListener);
	}
}
