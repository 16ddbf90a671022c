/*
 * Supplies rows for a list of booked tasks by creating a BookedTaskHolder for each requested
 * holder, passing on the context and click listener given to the constructor.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.BookedItemClickInterface;
import com.sankuai.meituan.pai.model.BookingData;

public class BookedTasksAdapter extends RecyclerAdapter<BookingData> {

    private Context context;
    private BookedItemClickInterface<BookingData> itemClickListener;

    public BookedTasksAdapter(Context context, BookedItemClickInterface<BookingData> listener) {
        super(context);

        this.context = context;
        this.itemClickListener = listener;
    }

    @Override
    public BaseViewHolder<BookingData> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, so every row uses the same holder and layout.
        return new BookedTaskHolder(parent, context, itemClickListener);
    }
}
