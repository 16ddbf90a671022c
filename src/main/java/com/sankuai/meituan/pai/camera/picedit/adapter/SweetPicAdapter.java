/*
 * Creates a SweetPicHolder for each row, and every row reports its edit, select, delete and
 * picture actions to the one ItemEditPicInterface given here.
 */
package com.sankuai.meituan.pai.camera.picedit.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemEditPicInterface;

public class SweetPicAdapter extends RecyclerAdapter<SweetStreet> {

    private Context context;

    private ItemEditPicInterface listener;

    /**
     * Each call to onCreateBaseViewHolder overwrites this reference, so it points only at the
     * latest holder created.
     */
    public SweetPicHolder holder;

    public SweetPicAdapter(Context context, ItemEditPicInterface listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder<SweetStreet> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        holder = new SweetPicHolder(parent, context, listener);
        return holder;
    }


}
