/*
 * Backs a list view with a fixed array of CompBiz entries. Position serves as both index and id.
 * Each row shows the entry's name and shows or hides its required marker from the entry's flag,
 * reusing a recycled row when the list offers one.
 */
package com.sankuai.meituan.pai.taskinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.CompBiz;

/**
 * The task's kinds of information to collect, one label each; a required one is marked.
 */
public class InfoCollectionAdapter extends BaseAdapter {

    private final Context context;
    private final CompBiz[] compBizs;

    public InfoCollectionAdapter(Context context, CompBiz[] compBizs) {
        this.context = context;
        // A null array is swapped for an empty one, so getCount returns 0 and no other method has
        // to check for null.
        this.compBizs = compBizs == null ? new CompBiz[0] : compBizs;
    }

    @Override
    public int getCount() {
        return compBizs.length;
    }

    @Override
    public CompBiz getItem(int position) {
        return compBizs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_collection, parent, false);
        }
        CompBiz compBiz = getItem(position);
        ((TextView) convertView.findViewById(R.id.info_collection_name)).setText(compBiz.name);
        // Visibility is set both ways on every bind, so a recycled row that once showed the marker
        // hides it again for an optional entry.
        convertView.findViewById(R.id.info_collection_required)
                .setVisibility(compBiz.required ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
