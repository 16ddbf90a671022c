package com.sankuai.meituan.pai.base;

import android.content.Context;

import com.sankuai.meituan.pai.wallet.BaseListAdapter;

import java.util.List;

/**
 * The adapter of a paged list: each page that comes back is added below the rows already shown.
 */
public abstract class ItemAdapter<I> extends BaseListAdapter<I> {

    public ItemAdapter(Context context) {
        super(context);
    }

    public void addAll(List<I> items) {
        appendItems(items);
    }
}
