/*
 * Shows submitted tasks in a RecyclerView using item_committed_task and a single view type. Each
 * row displays the SubmittedTaskItem fields that TaskListRequest.toItems filled in: the name, the
 * review state already turned into text, the pay, the submit time and the review comment.
 */
package com.sankuai.meituan.pai.task;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recyclerview.RecyclerViewAdapter;
import com.sankuai.meituan.pai.model.SubmittedTaskItem;

/**
 * The rows of a submitted-task list: the task's name, its review state, pay, submit time and the
 * review's comment.
 */
public class TaskListAdapter extends RecyclerViewAdapter<SubmittedTaskItem> {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for layout parameters.
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_committed_task, parent, false));
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // status is already display text at this point, so no code-to-text mapping happens here.
        // The item's linkUrl is not shown.
        SubmittedTaskItem item = getItem(position);
        View view = viewHolder.itemView;
        ((TextView) view.findViewById(R.id.task_name)).setText(item.poiName);
        ((TextView) view.findViewById(R.id.task_status)).setText(item.status);
        ((TextView) view.findViewById(R.id.task_price)).setText(item.price);
        ((TextView) view.findViewById(R.id.task_time)).setText(item.submitTime);
        ((TextView) view.findViewById(R.id.task_comment)).setText(item.comment);
    }
}
