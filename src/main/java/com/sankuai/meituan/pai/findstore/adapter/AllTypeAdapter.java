/*
 * Shows first-level POI categories as a single-choice list. The checked row gets a white
 * background, highlighted text and no right divider; the other rows get a grey background and the
 * divider. Row 0 starts checked. Tapping a row, when a listener is set, moves the check there,
 * rebinds every row and reports that category with level 1.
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

public class AllTypeAdapter extends RecyclerView.Adapter {

	private static final int LEVEL_ONE = 1;
	private ZbPoiCategory[] dataList;
	private Context mContext;
	/**
	 * Index of the highlighted row; 0 means the first category looks selected before any tap.
	 */
	private int checkPosition = 0;
	private ItemOnClickInterface mItemClickListener;

	public AllTypeAdapter(ZbPoiCategory[] objects, Context mContext,
			ItemOnClickInterface mClickListener) {
		super();
		this.dataList = objects;
		this.mContext = mContext;
		this.mItemClickListener = mClickListener;
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.item_level_exhibition, parent, false));
	}

	/**
	 * Both branches set background, divider and colour, because a recycled holder keeps the
	 * previous row's look.
	 */
	public void bindItem(ViewHolder viewHolder, final int position) {

		if (checkPosition == position) {
			viewHolder.rightLine.setVisibility(View.GONE);
			viewHolder.mainLayout.setBackgroundResource(R.color.color_ffffff);
			viewHolder.nameText.setTextColor(mContext.getResources().getColor(
					R.color.color_29A0E6));

		} else {
			viewHolder.mainLayout.setBackgroundResource(R.color.color_FAFAFA);
			viewHolder.rightLine.setVisibility(View.VISIBLE);
			viewHolder.nameText.setTextColor(mContext.getResources().getColor(
					R.color.color_525F66));
		}

		viewHolder.nameText.setText(dataList[position].categoryName);
		viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mItemClickListener) {
					// Uses the position captured when the row was bound; notifyDataSetChanged
					// rebinds every row so the old highlight is cleared.
					checkPosition = position;
					notifyDataSetChanged();
					mItemClickListener.onItemClick(dataList[position],
							LEVEL_ONE);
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
