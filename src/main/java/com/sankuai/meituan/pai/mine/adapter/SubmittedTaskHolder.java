/*
 * A row holder for a SubmittedTask that inflates item_map_task_poi through BaseViewHolder and
 * keeps a context and a click listener. Both setData overloads hand the task to BaseViewHolder for
 * binding.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.model.SubmittedTask;

public class SubmittedTaskHolder extends BaseViewHolder<SubmittedTask> {
    private Context context;
    private ItemOnClickInterface itemClickListener;

    public SubmittedTaskHolder(ViewGroup viewGroup, Context context, ItemOnClickInterface itemClickListener) {
        super(viewGroup, R.layout.item_map_task_poi);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Adds nothing to the base initialisation.
     */
    @Override
    public void onInitializeView() {
        super.onInitializeView();
    }

    /**
     * A shorter overload that binds with view type 0 and position 0.
     */
    public void setData(SubmittedTask task) {
        super.setData(task, 0, 0);
    }

    @Override
    public void setData(SubmittedTask task, int viewType, int layoutPosition) {
        super.setData(task, viewType, layoutPosition);
    }
}
