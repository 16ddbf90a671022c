/*
 * Shows second-level POI categories as a single-choice list, using the fourth-level row layout,
 * with no row checked at first. The checked row gets highlighted text and no right divider.
 * Tapping a row, when a listener is set, checks it, rebinds every row and reports that category
 * with level 2.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.model.ZbPoiCategory;

public class SecondAllTypeAdapter extends RecyclerView.Adapter {

	private static final int LEVEL_TWO = 2;
	private ZbPoiCategory[] dataList;
	private Context mContext;
	/**
	 * -1 matches no position, so nothing is highlighted before the first tap.
	 */
	private int checkPosition = -1;
	private ItemOnClickInterface mItemClickListener;

	public SecondAllTypeAdapter(ZbPoiCategory[] objects, Context mContext,
			ItemOnClickInterface mClickListener) {
		super();
		this.dataList = objects;
		this.mContext = mContext;
		this.mItemClickListener = mClickListener;
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.item_four_level_exhibition, parent, false));
	}

	/**
	 * Both branches set the divider and the text colour, since recycled holders carry the last
	 * row's state.
	 */
	public void bindItem(ViewHolder viewHolder, final int position) {

		if (checkPosition == position) {
			viewHolder.rightLine.setVisibility(View.GONE);
			viewHolder.nameText.setTextColor(mContext.getResources().getColor(
					R.color.color_29A0E6));
		} else {
			viewHolder.rightLine.setVisibility(View.VISIBLE);
			viewHolder.nameText.setTextColor(mContext.getResources().getColor(
					R.color.color_525F66));
		}

		viewHolder.nameText.setText(dataList[position].categoryName);
		viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mItemClickListener) {
					// notifyDataSetChanged rebinds every row so the previous highlight is cleared.
					checkPosition = position;
					notifyDataSetChanged();
					mItemClickListener
							.onItemClick(dataList[position], LEVEL_TWO);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// dataList must be non-null; an empty array shows no rows.
		return dataList.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			final int position) {
		bindItem((ViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout mainLayout;
		TextView nameText;
		View rightLine;

		public ViewHolder(View itemView) {
			super(itemView);
			mainLayout = (RelativeLayout) itemView
					.findViewById(R.id.item_type_main_lt);
			nameText = (TextView) itemView.findViewById(R.id.item_type_name_tv);
			rightLine = itemView.findViewById(R.id.item_type_rightline);
		}
	}
}
