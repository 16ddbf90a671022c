/*
 * Feeds an AdapterView one TextView label per top task group, taking each label's text from the
 * group name and its item id from the group id.
 */
package com.sankuai.meituan.pai.poi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.TaskGroupData;

import java.util.List;

/**
 * The row of top task groups above the task list: one label a group, its name.
 */
public class StickAdapter extends BaseAdapter {
    private final Context context;
    private final List<TaskGroupData> sticks;

    /** A null list shows nothing. */
    public StickAdapter(Context context, List<TaskGroupData> sticks) {
        this.context = context;
        this.sticks = sticks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no position is ever asked of getItem or getItemId.
        return sticks == null ? 0 : sticks.size();
    }

    @Override
    public TaskGroupData getItem(int position) {
        return sticks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast assumes the root of item_poi_stick is a
        // TextView, as the fresh inflation below does too.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_poi_stick, parent, false);
        }
        view.setText(getItem(position).groupName);
        return view;
    }
}
