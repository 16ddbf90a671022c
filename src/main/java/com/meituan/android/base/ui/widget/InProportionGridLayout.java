/*
 * Lays out an adapter's items as rows of a vertical grid in which each item spans a number of
 * columns, and tracks one selected item. setAdapter builds every row at once, packing items left
 * to right until their spans would pass columnCount, and tags each view with its adapter item.
 * Selection finds views by that tag, so it works only after setAdapter and depends on items being
 * told apart by equals. Click listeners reach item views only if they are set before setAdapter.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.android.base.ui.UiInternalUtils;

public class InProportionGridLayout extends LinearLayout {

	private int checkedPosition = -1; // 记录选中的view的position

	private BasicGridLayoutAdapter adapter;

	private android.widget.LinearLayout.LayoutParams rowLayoutParams;

	private int rowSpace = 1;

	private int columnSpace = 1;

	private int columnSpaceEnd = 1;

	private View.OnClickListener itemClickListener;

	private View.OnLongClickListener longClickListener;

	public InProportionGridLayout(Context context) {
		super(context);
	}

	public InProportionGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setCheckedPosition(int position) {
		this.checkedPosition = position;
	}

	public void selectPosition(int position) {
		// Passing -1 clears the selection, and passing the already selected position does nothing.
		// With 2 selected, selectPosition(5) deselects 2, selects 5 and records 5.
		if (position == -1 || position != checkedPosition) {
			if (checkedPosition != -1) {
				setItemSelected(checkedPosition, false);
			}
			if (position != -1) {
				setItemSelected(position, true);
			}
			setCheckedPosition(position);
		}
	}

    protected void setItemSelected(int position, boolean selected){
             View view=findViewWithTag(adapter.getItem(position));
        if(view !=null) {
            view.setSelected(selected);
        }
    }

	public void deselectPosition(int position) {
		// Acts only when position is the one currently selected.
		if (!(position == -1 || position != checkedPosition)) {
			setItemSelected(position, false);
			setCheckedPosition(-1);
		}
	}

	public BasicGridLayoutAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The ScaleGridLayoutAdapter parameter supplies span counts and the finish callback. Rows are
	 * appended to any existing children, and nothing is removed first. intervalWidth is in pixels,
	 * while height is given in dp.
	 */
	public void setAdapter(ScaleGridLayoutAdapter adapter,
			int columnCount,
			int intervalWidth,
			int height) {
		this.adapter = adapter;

		int count = adapter.getCount();
		if (rowLayoutParams == null) {
			rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
        float density = getContext().getResources().getDisplayMetrics().density;
		int rowDistance = (int) (rowSpace * density);
		rowLayoutParams.setMargins(0, rowDistance, 0, rowDistance);

		int lineWidth = 0;
		int columnDistance = UiInternalUtils.dpToPx(density, columnSpace);
        int columnDistanceEnd = UiInternalUtils.dpToPx(density, columnSpaceEnd);
		height = UiInternalUtils.dpToPx(density, height);
		for (int i = 0; i < count; i++) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setLayoutParams(rowLayoutParams);
			linearLayout.setBaselineAligned(false);
			// Trace with columnCount 4 and spans 2, 1, 2: items 0 and 1 fill 3 columns, and item 2
			// would make 5, so i steps back and the for loop's i++ returns to item 2 to start the
			// next row.
			while (lineWidth < columnCount && i < count) {
				int spanCount = adapter.getSpanCount(i);
				// Items with span 0 are skipped and get no view.
				if (spanCount == 0) {
					i++;
					continue;
				}
				lineWidth += spanCount;
				if (lineWidth > columnCount) {
					i--;
					break;
				}
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(columnDistance, 0, columnDistanceEnd, 0);
				// Pixel width: span 2, intervalWidth 100 and a 2 px column distance give 196, with
				// the column distance subtracted once for each side margin.
				layoutParams.width = spanCount * intervalWidth
                        - columnDistance * 2;
				layoutParams.height = height;
				View view = adapter.getItemView(i);
                view.setTag(adapter.getItem(i));
                if (itemClickListener != null)
                    view.setOnClickListener(itemClickListener);
                if (longClickListener != null)
                    view.setOnLongClickListener(longClickListener);
				linearLayout.addView(view, layoutParams);
				// When the row is exactly full, i is left for the for loop to advance.
				if (lineWidth < columnCount)
					i++;
			}
			lineWidth = 0;
			addView(linearLayout, rowLayoutParams);
		}
         adapter.onLayoutFinished();
	}

	/**
	 *
	 * @param columnSpace column space set to both ends
	 */
	public void setColumnSpace(int columnSpace) {
		this.columnSpace = columnSpace;
        columnSpaceEnd = columnSpace;
	}


	public void setOnItemClickListener(OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setRowLayoutParams(
			android.widget.LinearLayout.LayoutParams rowLayoutParams) {
		this.rowLayoutParams = rowLayoutParams;
	}

	public void setRowSpace(int rowSpace) {
		this.rowSpace = rowSpace;
	}

}
