/*
 * Feeds tasks to a recycler view, creating a PoiTypeHolder per row with this adapter's activity
 * and item listener, so each row can start activities, log events and report clicks back.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.model.Task;

public class PoiTypeListAdapter extends RecyclerAdapter<Task> {
    private BaseActivity activity;
    private ItemInterface itemListener;

    public PoiTypeListAdapter(BaseActivity activity, ItemInterface itemListener) {
        super(activity);
        this.activity = activity;
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder<Task> onCreateBaseViewHolder(ViewGroup parent, int type) {
        // The view type is ignored, so every row uses the same holder.
        return new PoiTypeHolder(parent, activity, itemListener);
    }

}
