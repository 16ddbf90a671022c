/*
 * Base list adapter whose subclasses build each cell through getItemView. A null item list is
 * accepted and counts as empty.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BasicGridLayoutAdapter<T> extends BaseAdapter {
    protected Context context;

    protected List<T> items;

    protected LayoutInflater inflater;

    public BasicGridLayoutAdapter(Context context) {
        this(context, null);
    }

    public BasicGridLayoutAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
    }

    public abstract View getItemView(int position);


    protected void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A position at or past the count gives null instead of throwing, and with a null list
        // every non-negative position does.
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call builds a fresh view through getItemView.
        return getItemView(position);
    }
}
