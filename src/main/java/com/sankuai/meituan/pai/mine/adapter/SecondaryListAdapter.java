/*
 * Flattens a list of SubmittedTaskModel groups into RecyclerView rows: each group gives one header
 * row followed by one row for each entry of its submittedTaskList. getItemCount adds up those
 * sizes, and getItemStatus maps a flat position back to a group index and a child index. The final
 * RecyclerView overrides use that mapping to choose a holder type, bind through the abstract
 * methods and route clicks. Subclasses supply the holders and the binding, and load data through
 * updateItems.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.custommodel.SubmittedTaskModel;

import java.util.ArrayList;

public abstract class SecondaryListAdapter<GVH, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The result of one position lookup: type 0 is a group row and type 1 is a child row. type
     * starts at 0, and childIndex stays -1 for a group.
     */
    private static class ItemStatus {
        public static final int TYPE_GROUP = 0;
        public static final int TYPE_CHILD = 1;
        private int groupIndex = 0;
        private int type;//TYPE_GROUP;TYPE_CHILD
        private int childIndex = -1;


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public int getChildIndex() {
            return childIndex;
        }

        public void setChildIndex(int childIndex) {
            this.childIndex = childIndex;
        }
    }

    private ArrayList<SubmittedTaskModel> submittedTasks;


    /**
     * Walks the groups from the start, so each call takes one step for every group before the
     * match. For example, with child counts 2, 0, 1, position 5 passes group 0 (curPosition
     * becomes 3) and group 1 (curPosition becomes 4). In group 2 curPosition becomes 6, and 5 < 6
     * gives child 5 - (6 - 1) = 0. A position past the end keeps the defaults, which mean group 0
     * as a group row.
     */
    private ItemStatus getItemStatus(int position) {
        int curPosition = 0;
        ItemStatus status = new ItemStatus();
        for (int i = 0; i < submittedTasks.size(); i++) {
            if (position == curPosition) {
                status.setGroupIndex(i);
                status.setType(status.TYPE_GROUP);
                break;
            }
            curPosition += (submittedTasks.get(i).submittedTaskList.size() + 1);
            if (position < curPosition) {
                status.setGroupIndex(i);
                status.setType(status.TYPE_CHILD);
                // curPosition minus the child count is the position of this group's first child
                // row.
                status.setChildIndex(position - (curPosition - submittedTasks.get(i).submittedTaskList.size()));
                break;
            }
        }
        return status;
    }

    /**
     * Redraws every row, because the whole list may have changed.
     */
    private final void setData(ArrayList<SubmittedTaskModel> submittedTasks) {
        this.submittedTasks = submittedTasks;
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    public abstract void bindGroupView(RecyclerView.ViewHolder holder, int groupIndex);

    public abstract void bindChildView(RecyclerView.ViewHolder holder, int groupIndex, int childIndex);

    public abstract void onGroupItemClick(Boolean isGroup, GVH holder, int position);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void onChildItemClick(SVH holder, int groupIndex, int childIndex);

    public void updateItems(ArrayList<SubmittedTaskModel> submittedTasks) {
        setData(submittedTasks);
    }

    /**
     * Returns zero until data is set. Otherwise it counts one header plus the children for each
     * group.
     */
    @Override
    public final int getItemCount() {
        int count = 0;
        if (submittedTasks != null) {
            for (int i = 0; i < submittedTasks.size(); i++) {
                count += (1 + submittedTasks.get(i).submittedTaskList.size());
            }
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        ItemStatus itemStatus = getItemStatus(position);
        return itemStatus.getType();
    }

    /**
     * The lookup runs again here, on top of the one in getItemViewType.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemStatus status = getItemStatus(position);
        SubmittedTaskModel groupInfo = submittedTasks.get(status.getGroupIndex());

        if (status.getType() == ItemStatus.TYPE_GROUP) {
            bindGroupView(holder, status.getGroupIndex());

            // The listeners capture the status from this bind, so a click reports the indexes from
            // when the row was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int groupIndex = status.getGroupIndex();
                    onGroupItemClick(true, (GVH) holder, groupIndex);
                }
            });

        } else if (status.getType() == ItemStatus.TYPE_CHILD) {
            bindChildView(holder, status.getGroupIndex(), status.getChildIndex());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChildItemClick((SVH) holder, status.getGroupIndex(), status.getChildIndex());
                }
            });
        }
    }

    /**
     * The view type from getItemViewType decides which abstract factory builds the holder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ItemStatus.TYPE_GROUP) {
            holder = createGroupViewHolder(parent);

        } else if (viewType == ItemStatus.TYPE_CHILD) {
            holder = createChildViewHolder(parent);
        }

        return holder;
    }
}
