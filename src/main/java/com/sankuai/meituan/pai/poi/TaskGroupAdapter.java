/*
 * Binds each task group to a row of the item_task_group layout and turns a tap on the row into a
 * launch of that group's task list. The holder looks up its four text views once, in
 * onInitializeView, and setData refills them for whatever group the reused row now shows.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.model.TaskGroupData;

/**
 * The task groups of the task list screen: name, description, task count and price range. A tap
 * opens the group's tasks (PoiNewListActivity with its id), as a stick does.
 */
class TaskGroupAdapter extends RecyclerAdapter<TaskGroupData> {

    TaskGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<TaskGroupData> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(parent);
    }

    private class GroupHolder extends BaseViewHolder<TaskGroupData> {
        private TextView nameView;
        private TextView despView;
        private TextView countView;
        private TextView priceView;

        GroupHolder(ViewGroup parent) {
            super(parent, R.layout.item_task_group);
        }

        @Override
        public void onInitializeView() {
            nameView = findViewById(R.id.text_name);
            despView = findViewById(R.id.text_desp);
            countView = findViewById(R.id.task_count);
            priceView = findViewById(R.id.text_price);
        }

        @Override
        public void setData(TaskGroupData data, int position, int count) {
            super.setData(data, position, count);
            nameView.setText(data.groupName);
            despView.setText(data.desp);
            // The count goes through a format string, so its wording and where the number sits are
            // set by the resource poi_group_task_count.
            countView.setText(context.getString(R.string.poi_group_task_count, data.taskCount));
            // Only minPrice is checked: with minPrice "5" and maxPrice "8" the row reads "5-8元",
            // and an empty or null minPrice leaves the price blank whatever maxPrice holds.
            priceView.setText(TextUtils.isEmpty(data.minPrice) ? "" : data.minPrice + "-" + data.maxPrice + "元");
        }

        @Override
        public void onItemViewClick(TaskGroupData data) {
            Intent intent = new Intent(context, PoiNewListActivity.class);
            // The id travels as a string extra under "groupId", so whoever reads the extra must
            // ask for a String, not a number.
            intent.putExtra("groupId", String.valueOf(data.groupId));
            context.startActivity(intent);
        }
    }
}
