/*
 * Shared base for ListView adapters that keeps its rows in its own copy of the caller's list and
 * serves them through the standard BaseAdapter count, item and id methods. setItems, appendItems
 * and clear change that copy and then call notifyDataSetChanged so the attached list redraws. It
 * also tracks a page counter that only moves forward until reset, plus small helpers for resource
 * strings, colors and hiding empty text views.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提取adapter公用方法.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    // 当前请求为第几页
    protected int page;

    protected List<T> items;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null list leaves items null, which getCount reports as zero rows. A non-null list is
     * copied, so later changes by the caller do not reach the adapter.
     */
    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        if (items != null) {
            this.items = new ArrayList<>(items);
        }
        inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or empty value hides the view with GONE so it takes no space. Otherwise the view is
     * made visible again, which matters for recycled rows that were hidden earlier.
     */
    public static void setTextOrHide(View parent, int resId, String value) {
        TextView textView = (TextView) parent.findViewById(resId);
        if (!TextUtils.isEmpty(value)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    protected String getString2(int stringId) {
        return context.getString(stringId);
    }

    /**
     * 带参数字符传快速获取字符串
     *
     * @param stringId 字符串的id
     * @return 带参数的字符串
     */
    protected String getFormattedString(int stringId, Object... formatargs) {
        return context.getString(stringId, formatargs);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        if (items == null) {
            this.items = null;
        } else {
            this.items = new ArrayList<T>(items);
        }
        notifyDataSetChanged();
    }

    protected int getColor2(int colorId) {
        return context.getResources().getColor(colorId);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        // When nothing is held yet, the new list is copied through setItems. Otherwise it is
        // appended to the existing copy: 10 rows plus 5 give 15.
        if (CollectionUtils.isEmpty(this.items)) {
            setItems(items);
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        // The page never moves backwards. With page at 3, setPage(2) keeps 3 and setPage(4) sets
        // 4; only resetPage returns it to 0.
        if (this.page < page) {
            this.page = page;
        }
    }

    public void resetPage() {
        this.page = 0;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item when the data changes.
        return position;
    }
}
