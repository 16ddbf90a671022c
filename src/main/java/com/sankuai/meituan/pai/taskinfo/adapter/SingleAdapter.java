/*
 * Lists plain strings for a single-choice list, one SingleView per row, each titled with the
 * string at that position.
 */
package com.sankuai.meituan.pai.taskinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.meituan.pai.base.widget.SingleView;

import java.util.List;

/**
 * Rows of a single-choice list: each text in a checkable SingleView.
 */
public class SingleAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given and never null-checked, so the list must be non-null before the adapter is
     * used.
     */
    private final List<String> data;

    public SingleAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a SingleView; any other view is dropped for a
        // new one. The title is set on every bind either way.
        SingleView view = convertView instanceof SingleView ? (SingleView) convertView : new SingleView(context);
        view.setTitle(getItem(position));
        return view;
    }
}
