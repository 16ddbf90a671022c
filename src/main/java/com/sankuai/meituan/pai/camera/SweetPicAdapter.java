/*
 * RecyclerAdapter over SweetStreet items whose only job is to create a SweetPicHolder for each
 * view holder, passing along the activity and the edit callback that every holder reports taps to.
 */
package com.sankuai.meituan.pai.camera;

import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemEditPicInterface;

/**
 * 图片展示适配器
 */
public class SweetPicAdapter extends RecyclerAdapter<SweetStreet> {

    private BaseActivity activity;
    public SweetPicHolder currentHolder;
    private ItemEditPicInterface editInterface;

    public SweetPicAdapter(BaseActivity activity, ItemEditPicInterface editInterface) {
        super(activity);
        this.activity = activity;
        this.editInterface = editInterface;
    }

    @Override
    public BaseViewHolder<SweetStreet> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // currentHolder is overwritten on each creation, so it holds the most recently created
        // holder, not necessarily the one for any particular or visible item.
        currentHolder = new SweetPicHolder(parent, activity,editInterface);
        return currentHolder;
    }
}
