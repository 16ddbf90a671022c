/*
 * Turns an array of tag strings into rows inflated from item_collect_tag, whose root must be a
 * TextView because getView casts it directly. A null array is treated as empty, so the list then
 * shows no rows.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * The new store's recommended things to collect (the render's collectTag), one label each.
 */
public class HorizontalCollectionAdapter extends BaseAdapter {

    private final Context context;
    private final String[] tags;

    public HorizontalCollectionAdapter(Context context, String[] tags) {
        this.context = context;
        this.tags = tags == null ? new String[0] : tags;
    }

    @Override
    public int getCount() {
        return tags.length;
    }

    @Override
    public String getItem(int position) {
        return tags[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced, so every call sets the label for
        // its position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_tag, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
