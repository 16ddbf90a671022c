/*
 * Recycler adapter for Task rows. It builds each row holder with the adapter's context and item
 * listener, so clicks from every row reach the same listener.
 */
package com.sankuai.meituan.pai.search;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.model.Task;

public class SearchListAdapter extends RecyclerAdapter<Task> {
    private Context context;
    private ItemInterface itemListener;

    public SearchListAdapter(Context context, ItemInterface itemListener) {
        super(context);
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder<Task> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // A new holder is created on each call whatever the viewType; only the shared context and
        // listener are passed in.
        return new SearchListAdapterHolder(parent, context, itemListener);
    }
}
