/*
 * getItemOffsets finds the cell's column from its adapter position and the grid's span count, then
 * splits the gap between each cell's left and right so that every cell loses the same total width
 * and the columns stay equal.
 */
package com.sankuai.meituan.pai.base.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sankuai.meituan.pai.util.DipAndPxUtils;

/**
 * A 3dp gap between the cells of a grid (between columns and under each row), none at its
 * outer edges.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public MarginDecoration(Context context) {
        space = DipAndPxUtils.dip2px(context, 3);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // A view being removed has a negative position and is treated as column 0; a manager that
        // is not a grid gives span 1, so the left and right offsets are both 0.
        int column = position < 0 ? 0 : position % spanCount;
        outRect.left = column * space / spanCount;
        // With gap 9 and 3 columns, column 0 gets 0 and 6, column 1 gets 3 and 3, column 2 gets 6
        // and 0; each right plus the next column's left adds up to 9, and each cell loses 6px.
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
