/*
 * Feeds MsgNotification items to the message detail list. The context and ObjectItemInterface
 * listener given at construction go to every holder it creates. That is how a tap on a message's
 * detail area reaches the screen that owns the adapter.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.MsgNotification;

public class MessageImpAdapter extends RecyclerAdapter<MsgNotification> {

    private Context context;
    private ObjectItemInterface listener;

    public MessageImpAdapter(Context context, ObjectItemInterface listener){
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder<MsgNotification> onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new MessageImpHolder(context, viewGroup, listener);
    }

}
