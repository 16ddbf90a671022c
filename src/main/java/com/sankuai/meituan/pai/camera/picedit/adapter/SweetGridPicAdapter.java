/*
 * Creates a SweetGridHold for each grid cell, and hands every cell the context, click listener and
 * thumbnail size given to the constructor.
 */
package com.sankuai.meituan.pai.camera.picedit.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;

public class SweetGridPicAdapter extends RecyclerAdapter<SweetStreet> {

    private Context context;

    private ItemOnClickInterface clickListener;

    private int thumbSize;

    /**
     * Each call to onCreateBaseViewHolder replaces this reference, so it holds only the most
     * recently created cell holder.
     */
    public SweetGridHold holder;

    public SweetGridPicAdapter(Context context, ItemOnClickInterface
            clickListener, int imageSize) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.thumbSize = imageSize;
    }
    
    @Override
    public BaseViewHolder<SweetStreet> onCreateBaseViewHolder(ViewGroup parent, 
                                                        int viewType) {
        holder = new SweetGridHold(parent, context, clickListener, thumbSize);
        return holder;
    }


}
