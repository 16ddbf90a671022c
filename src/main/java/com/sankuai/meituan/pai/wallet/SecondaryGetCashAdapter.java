/*
 * Base RecyclerView adapter that lays a list of PayDetailMapModel groups out flat, with each group
 * as one header row followed by one row per entry in its payDetails. getItemStatus turns a flat
 * position back into a group index and, for child rows, a child index. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all rely on it, then hand creation, binding and clicks
 * to the abstract methods a subclass supplies. setData replaces the groups and triggers a full
 * refresh; until it is called, the count is zero.
 */
package com.sankuai.meituan.pai.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.custommodel.PayDetailMapModel;

import java.util.ArrayList;

/**
 * RecyclerView 二级联动列表adapter
 */
public abstract class SecondaryGetCashAdapter<GVH, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setData. Each element's payDetails must be non-null, since counting and position
     * mapping read its size.
     */
    private ArrayList<PayDetailMapModel> groups;

    /**
     * item条目状态，其中包括是组还是子导航索引号、
     */
    private static class ItemStatus {
        /**
         * 组标签
         */
        public static final int TYPE_GROUP = 0;

        /**
         * 子标签
         */
        public static final int TYPE_CHILD = 1;

        /**
         * TYPE_GROUP or TYPE_CHILD; it also serves as the RecyclerView view type.
         */
        private int type;

        private int groupIndex = 0;

        /**
         * Stays -1 for header rows; only child rows set it.
         */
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

    /**
     * 暴露业务需要处理的接口
     */
    public abstract RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition);

    /**
     * onBindViewHolder always passes true for isCollapse; itemView is the bound holder cast
     * unchecked to GVH.
     */
    public abstract void onGroupClicked(Boolean isCollapse, GVH itemView, int groupPosition);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition,
                                             int childPosition);

    /**
     * itemView is the bound holder cast unchecked to SVH.
     */
    public abstract void onChildClicked(SVH itemView, int groupPosition, int childPosition);

    /**
     * 获取条目状态
     *
     * @param position
     */
    private ItemStatus getItemStatus(int position) {
        // Walks the groups, keeping end as the first flat position after the previous group.
        // Example with payDetails sizes 2 and 1: position 0 is group 0. Position 1 gives end 3 and
        // child index 1-(3-2)=0. Position 4 misses group 0, then in group 1 gets end 5 and child
        // index 4-(5-1)=0.
        ItemStatus itemStatus = new ItemStatus();
        int start = 0;
        int end = 0;
        for (int i = 0; i < groups.size(); i++) {
            start = end;
            if (position == start) {
                itemStatus.setGroupIndex(i);
                itemStatus.setType(ItemStatus.TYPE_GROUP);
                break;
            } else {
                end = start + groups.get(i).payDetails.size() + 1;
                if (position < end) {
                    itemStatus.setGroupIndex(i);
                    itemStatus.setType(ItemStatus.TYPE_CHILD);
                    // end minus the child count is the group's first child position, so
                    // subtracting it gives a 0-based child index.
                    itemStatus.setChildIndex(position - (end - groups.get(i).payDetails.size()));
                    break;
                }
            }
        }

        return itemStatus;
    }

    /**
     * Each replacement redraws all rows, since the flat positions of every group may shift.
     */
    private final void setGroups(ArrayList<PayDetailMapModel> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PayDetailMapModel> mGroups) {
        setGroups(mGroups);
    }

    @Override
    public final int getItemCount() {
        // One header plus payDetails.size() rows per group, so sizes 2 and 1 give 5. The count is
        // zero while groups is null, so nothing is bound before setData.
        int count = 0;
        if (null != groups) {
            for (int i = 0; i < groups.size(); i++) {
                PayDetailMapModel group = groups.get(i);
                count += group.payDetails.size() + 1;
            }
        }

        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Returns 0 or 1, the same constants onCreateViewHolder switches on.
        ItemStatus itemStatus = getItemStatus(position);
        return itemStatus.getType();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position is resolved again at bind time, so the listener closes over this binding's
        // group and child indexes; rebinding the holder replaces the listener.
        final ItemStatus status = getItemStatus(position);
        PayDetailMapModel group = groups.get(status.getGroupIndex());
        if (status.getType() == ItemStatus.TYPE_GROUP) {
            bindGroupViewHolder(holder, status.getGroupIndex());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = status.getGroupIndex();
                    SecondaryGetCashAdapter.this.onGroupClicked(true, (GVH) holder, groupIndex);
                }
            });
        } else if (status.getType() == ItemStatus.TYPE_CHILD) {
            bindChildViewHolder(holder, status.getGroupIndex(), status.getChildIndex());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondaryGetCashAdapter.this.onChildClicked((SVH) holder, status.getGroupIndex(), status.getChildIndex());
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, so only the two ItemStatus types arrive here.
        if (viewType == ItemStatus.TYPE_GROUP) {
            holder = createGroupViewHolder(parent);
        } else if (viewType == ItemStatus.TYPE_CHILD) {
            holder = createChildViewHolder(parent);
        }
        return holder;
    }
}
