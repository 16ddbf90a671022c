/*
 * Shows an array of categories as a one-column RecyclerView list, each row a name label with a
 * line on its right. onCreateViewHolder and onBindViewHolder only forward to createItemView and
 * bindItemView. A click on a row stores it as selectedPosition, rebinds every row so the highlight
 * moves, and then passes that category with the fixed level 3 to the click interface.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.model.ZbPoiCategory;

public class ThreeAllTypeAdapter extends RecyclerView.Adapter<ThreeAllTypeAdapter.ViewHolder> {

    private ZbPoiCategory[] categories;
    private Context context;
    /**
     * Every click reports this same level, so the receiver is always told the click came from the
     * third list.
     */
    private static final int categoryLevel = 3;//1 2 3 ... level category
    private ItemOnClickInterface listener;
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until the first click.
     */
    private int selectedPosition = -1;

    public ThreeAllTypeAdapter(ZbPoiCategory[] categories, Context context, ItemOnClickInterface inter) {
        this.categories = categories;
        this.context = context;
        this.listener = inter;
    }

    public ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_four_level_exhibition, parent, false));
    }

    /**
     * Both branches set the line and the text color, because a reused holder may still carry the
     * look of the row it showed before.
     */
    public void bindItemView(final ViewHolder holder, final int position) {

        if (selectedPosition == position) {
            holder.rightLine.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_29A0E6));
        } else {
            holder.rightLine.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_525F66));
        }

        holder.nameText.setText(categories[position].categoryName);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a click does nothing, not even moving the highlight.
                // notifyDataSetChanged rebinds all rows so the old selection is cleared before the
                // listener hears of the new one.
                if (listener != null) {
                    selectedPosition = position;
                    ThreeAllTypeAdapter.this.notifyDataSetChanged();
                    listener.onItemClick(categories[position], categoryLevel);
                }
            }
        });
    }

    public int getItemCount() {
        // An empty array gives an empty list; the array itself must not be null.
        return categories.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        TextView nameText;
        View rightLine;

        public ViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.item_type_main_lt);
            nameText = (TextView) view.findViewById(R.id.item_type_name_tv);
            rightLine = view.findViewById(R.id.item_type_rightline);
        }
    }
}
