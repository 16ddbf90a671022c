package com.sankuai.meituan.pai.base.widget.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter with an optional header row above the items and a "loading" footer row under
 * them while more can be loaded ({@link #loadMoreEnabled}) and the list has not reported its end
 * ({@link #showNoMore}). Rows are made by {@link #onCreateBaseViewHolder}.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    protected final Context context;
    private final List<T> data = new ArrayList<>();
    private View header;
    private boolean noMore;

    /** Whether the footer offers more rows (the list asks for them on reaching its end). */
    public boolean loadMoreEnabled = true;
    /** Whether a tap on a row goes to its holder's onItemViewClick. */
    public boolean itemClickable = true;
    /** Whether rows may be picked more than one at a time. */
    public boolean checkable = true;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public List<T> getData() {
        return data;
    }

    public void addAll(T[] items) {
        if (items != null) {
            data.addAll(Arrays.asList(items));
        }
        noMore = false;
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        noMore = false;
        notifyDataSetChanged();
    }

    public void addData(T[] items) {
        addAll(items);
    }

    public void addData(List<T> items) {
        addAll(items);
    }

    /** Shows these items in place of the ones shown. */
    public void setData(List<T> items) {
        data.clear();
        addAll(items);
    }

    public void clear() {
        data.clear();
        noMore = false;
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public View getHeader() {
        return header;
    }

    public void setHeader(View header) {
        this.header = header;
        notifyDataSetChanged();
    }

    /** Ends loading more: the footer row goes until items are added or cleared. */
    public void showNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    private boolean hasFooter() {
        return loadMoreEnabled && !noMore;
    }

    @Override
    public int getItemCount() {
        return headerCount() + data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        if (position - headerCount() >= data.size()) {
            return TYPE_FOOTER;
        }
        return getViewType(position - headerCount());
    }

    /** The view type of the item at this index of the data. */
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(header) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        BaseViewHolder<T> holder = onCreateBaseViewHolder(parent, viewType);
        holder.onInitializeView();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
        if (type == TYPE_FOOTER) {
            ((TextView) viewHolder.itemView).setText("加载中...");
            return;
        }
        final BaseViewHolder<T> holder = (BaseViewHolder<T>) viewHolder;
        final T item = data.get(position - headerCount());
        holder.setData(item, position - headerCount(), data.size());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickable) {
                    holder.onItemViewClick(item);
                }
            }
        });
    }
}
