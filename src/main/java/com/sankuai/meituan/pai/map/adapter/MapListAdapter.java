/*
 * Recycler adapter for Task rows. Every row is built as a MapListAdapterHolder that shares the
 * same context and ItemInterface, so all row clicks reach the one listener.
 */
package com.sankuai.meituan.pai.map.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.model.Task;

public class MapListAdapter extends RecyclerAdapter<Task> {
    private ItemInterface itemListener;
    private Context context;

    public MapListAdapter(Context context, ItemInterface itemListener) {
        super(context);
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder<Task> onCreateBaseViewHolder(ViewGroup parent, int itemType) {
        return new MapListAdapterHolder(parent, context, itemListener);
    }
}
