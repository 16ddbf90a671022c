package com.sankuai.meituan.pai.base.widget.recyclerview;

import java.util.List;

/**
 * The list adapter of the other version's screens: {@link RecyclerViewAdapter} under the names
 * they call (its data set, cleared, and its footer: more to load or not).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerViewAdapter<T> {

    public interface OnItemClickListener extends RecyclerViewItemClickListener {
    }

    public void setData(List<T> data) {
        clearData();
        addData(data);
    }

    public void clear() {
        clearData();
    }

    public void setHasMore(boolean hasMore, boolean showFooter) {
        setLoadingAndShowFooter(hasMore, showFooter);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
