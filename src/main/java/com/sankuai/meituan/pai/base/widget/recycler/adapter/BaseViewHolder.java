package com.sankuai.meituan.pai.base.widget.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a {@link RecyclerAdapter}, inflated from its layout. The adapter calls
 * {@link #onInitializeView} once the holder is made, {@link #setData} for each item bound to it
 * and {@link #onItemViewClick} when the row is tapped.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected T data;

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void onInitializeView() {
    }

    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }

    /** position is the item's index in the adapter's data, count the number of items. */
    public void setData(T data, int position, int count) {
        this.data = data;
    }

    public void onItemViewClick(T data) {
    }
}
