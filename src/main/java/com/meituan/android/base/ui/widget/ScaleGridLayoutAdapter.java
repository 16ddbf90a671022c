package com.meituan.android.base.ui.widget;

import android.content.Context;

import java.util.List;

/**
 * A grid adapter whose items take a number of columns each (0: not shown), told when
 * InProportionGridLayout has laid its items out.
 */
public abstract class ScaleGridLayoutAdapter<T> extends BasicGridLayoutAdapter<T> {

    public ScaleGridLayoutAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public abstract int getSpanCount(int position);

    public void onLayoutFinished() {
    }
}
