/*
 * A recycler adapter for SubmittedTask items in which every row is a SubmittedTaskHolder built
 * with this adapter's context and click listener.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.model.SubmittedTask;

public class SubmittedTaskAdapter extends RecyclerAdapter<SubmittedTask> {

    private Context context;
    private ItemOnClickInterface itemClickListener;

    public SubmittedTaskAdapter(Context context, ItemOnClickInterface ioicl) {
        super(context);
        this.context = context;
        this.itemClickListener = ioicl;
    }

    /**
     * viewType is ignored, so every row gets the same kind of holder.
     */
    @Override
    public BaseViewHolder<SubmittedTask> onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new SubmittedTaskHolder(viewGroup,context,itemClickListener);
    }
}
