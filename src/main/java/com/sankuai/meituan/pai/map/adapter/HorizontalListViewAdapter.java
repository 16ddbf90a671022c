/*
 * Adapter for a horizontal strip of task-group labels, with one item per array entry. The item at
 * selectedPosition, which starts at 0, is drawn highlighted and all others are drawn grey. Tapping
 * a label reports its group to the listener, moves the selection to it and redraws every item, so
 * only one label is highlighted at a time.
 */
package com.sankuai.meituan.pai.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.TopTaskGroup;

public class HorizontalListViewAdapter extends BaseAdapter {
    private ObjectItemInterface listener;
    /**
     * Must be non-null, because getCount reads its length directly.
     */
    TopTaskGroup[] groups;
    Context context;
    private int selectedPosition = 0;// 选中的位置
    private LayoutInflater inflater;

    public HorizontalListViewAdapter(Context context, TopTaskGroup[] groups,
                                     ObjectItemInterface item) {
        this.groups = groups;
        this.context = context;
        this.listener = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groups.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the group stored at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reuses the holder stored in the view's tag when a recycled view is passed in, which
        // avoids inflating and looking up the label again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_top_task_group, null);
            holder.label = (TextView) convertView.findViewById(R.id.task_group_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TopTaskGroup taskGroup = groups[position];
        // Colours and background are set on every bind, because a recycled view may still carry
        // the highlight of another position.
        if (selectedPosition == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            holder.label.setBackgroundResource(R.drawable.btn_bule);
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.color_92A2AC));
            holder.label.setBackgroundResource(R.drawable.btn_grey);
        }
        // A null entry gets only the styling, with no new text or click handler.
        if (taskGroup != null) {
            holder.label.setText(taskGroup.groupName);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection moves only when a listener is present. Otherwise the tap
                    // changes nothing.
                    if (listener != null) {
                        listener.onObjectItemReceived(taskGroup);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView label;
    }
}
