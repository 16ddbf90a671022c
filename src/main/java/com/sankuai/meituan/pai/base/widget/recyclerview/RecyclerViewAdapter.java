/*
 * Keeps a list of items and shows them as rows, with one extra footer row appended while
 * showFooter is set. Subclasses make and bind the item rows through the three abstract methods,
 * and this class makes and binds the footer row itself. Every data or footer change calls
 * notifyDataSetChanged, so the whole list is rebound each time. Each item row gets its click
 * listener when it is bound.
 */
package com.sankuai.meituan.pai.base.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with an optional footer row under the items ("loading" or "no more"). A tap on
 * an item row goes to the item click listener with the row's position.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RecyclerViewItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Integer.MIN_VALUE marks the footer row, so a subclass's getItemType must never return this
     * value for an item.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final List<T> items = new ArrayList<>();
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * Chooses the footer's text only; whether the footer row exists at all is decided by
     * showFooter.
     */
    private boolean loading;
    private boolean showFooter;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemType(int position);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Null for a position outside the items. */
    public T getItem(int position) {
        // Lets a click listener pass its position straight in, since a position past the items or
        // below zero gives null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setLoadingAndShowFooter(boolean loading, boolean showFooter) {
        this.loading = loading;
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with the footer shown gives 6 rows, and the footer sits at position
        // 5.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past items.size() can only be reached while the footer is shown, so it
        // is always the footer.
        return position >= items.size() ? TYPE_FOOTER : getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            return new RecyclerViewHolder(footer);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(loading ? "加载中..." : "没有更多了");
            // Returns before the click listener is set, so the footer row never reports a click.
            return;
        }
        onBindItemViewHolder(holder, position);
        // Rebinding a recycled row sets a new listener in place of the old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time rather than bind time, so it reflects later
                    // changes; while a layout is pending it can be RecyclerView.NO_POSITION, and
                    // getItem then returns null.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }
}
