/*
 * Feeds a list of booking items to a recycler view, creating one BookTaskHolder per row and giving
 * each holder this adapter's context and item listener, so clicks in any row go back to the
 * listener's owner.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemNewInterface;
import com.sankuai.meituan.pai.model.BookingData;

public class BookTaskAdapter extends RecyclerAdapter<BookingData> {
    private Context context;
    private ItemNewInterface itemListener;

    public BookTaskAdapter(Context context, ItemNewInterface itemListener) {
        super(context);
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder<BookingData> onCreateBaseViewHolder(ViewGroup parent, int type) {
        // The view type is ignored, so every row gets the same holder and layout.
        return new BookTaskHolder(parent, context, itemListener);
    }
}
