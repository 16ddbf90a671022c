package com.sankuai.meituan.pai.base.widget.recycler.adapter;

/** What a list does on a pull to refresh or on reaching its end (see RefreshRecyclerView). */
public interface Action {
    void onAction();
}
