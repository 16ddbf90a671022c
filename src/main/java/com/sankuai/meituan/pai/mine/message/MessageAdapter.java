package com.sankuai.meituan.pai.mine.message;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recyclerview.BaseRecyclerAdapter;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages: title (bold while unread) and text; in selection mode each row has a check
 * box, and the listener hears each change of the selection.
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageInfo> {

    public interface SelectionListener {
        void onSelectionChanged(MessageAdapter adapter);
    }

    private boolean selectionMode;
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public boolean isEditMode() {
        return selectionMode;
    }

    /** Leaving selection mode clears the selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            for (MessageInfo info : items()) {
                info.setSelected(false);
            }
        }
        selectionChanged();
    }

    public void setSelected(int position, boolean selected) {
        MessageInfo info = getItem(position);
        if (info != null) {
            info.setSelected(selected);
            notifyDataChanged();
            selectionChanged();
        }
    }

    public List<MessageInfo> getSelectedItems() {
        List<MessageInfo> selected = new ArrayList<MessageInfo>();
        for (MessageInfo info : items()) {
            if (info.isSelected()) {
                selected.add(info);
            }
        }
        return selected;
    }

    private List<MessageInfo> items() {
        List<MessageInfo> items = new ArrayList<MessageInfo>();
        for (int i = 0; getItem(i) != null; i++) {
            items.add(getItem(i));
        }
        return items;
    }

    private void selectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_message, parent, false));
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageInfo info = getItem(position);
        View row = viewHolder.itemView;
        CheckBox check = (CheckBox) row.findViewById(R.id.msg_check);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        check.setChecked(info.isSelected());
        TextView title = (TextView) row.findViewById(R.id.msg_title);
        title.setText(info.getTitle());
        title.setTypeface(null, info.getReadStatus() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.msg_content)).setText(info.getContent());
    }
}
