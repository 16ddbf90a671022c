/*
 * Feeds Options into the app's RecyclerAdapter. setData replaces the held list, and each created
 * holder binds one option's label. A tap on a row is forwarded to the ObjectItemInterface given at
 * construction.
 */
package com.sankuai.meituan.pai.taskinfo.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.Options;

import java.util.List;

/**
 * The choices of an options field, one row each by its label; a tapped row's option goes to the
 * listener.
 */
public class OptionsListAdapter extends RecyclerAdapter<Options> {

    private final ObjectItemInterface itemInterface;

    public OptionsListAdapter(Context context, ObjectItemInterface itemInterface) {
        super(context);
        this.itemInterface = itemInterface;
    }

    /**
     * Clearing before adding makes each call replace the shown options rather than append to them.
     */
    public void setData(List<Options> options) {
        clear();
        addAll(options);
    }

    @Override
    public BaseViewHolder<Options> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<Options>(parent, R.layout.item_options) {
            @Override
            public void setData(Options data, int position, int count) {
                super.setData(data, position, count);
                ((TextView) findViewById(R.id.item_options_label)).setText(data.label);
            }

            @Override
            public void onItemViewClick(Options data) {
                // The tapped row's Options object is passed on as is. The listener is not checked,
                // so it must be non-null by the time a row is tapped.
                itemInterface.onObjectItemReceived(data);
            }
        };
    }
}
