/*
 * Feeds NoticeNavigation entries to the message center list and builds one holder per row. It
 * passes along its context so holders can load icons and start activities.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.model.NoticeNavigation;

public class MessageCenterAdapter extends RecyclerAdapter<NoticeNavigation> {

    private Context context;

    public MessageCenterAdapter(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder<NoticeNavigation> onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every row uses the same holder.
        return new MessageCenterHolder(context, viewGroup);
    }

}
