/*
 * Serves a list of picture URIs to a grid and leaves the view of each cell to subclasses.
 */
package com.sankuai.meituan.review.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The cells of a picture grid: one view a picture, made by createItemView.
 */
public abstract class BasicGridLayoutAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<Uri> items;

    public BasicGridLayoutAdapter(Context context, List<Uri> items) {
        this.context = context;
        this.items = items;
    }

    public abstract View createItemView(int position);

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new cell view through createItemView.
        return createItemView(position);
    }
}
