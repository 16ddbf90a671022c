/*
 * Supplies the rows of the invite ranking list: the base adapter holds the InviteRankItem data and
 * asks this class for holders, and each holder gets the click listener passed in at construction.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.OnClickOrderListener;
import com.sankuai.meituan.pai.model.InviteRankItem;

public class InviteListAdapter extends RecyclerAdapter<InviteRankItem> {

    private OnClickOrderListener<InviteRankItem> listener;

    public InviteListAdapter(Context context, OnClickOrderListener<InviteRankItem> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder<InviteRankItem> onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored, so every row uses the same holder and layout.
        return new InviteListHolder(viewGroup, listener);
    }
}
