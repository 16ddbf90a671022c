package com.sankuai.meituan.pai.street;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recyclerview.RecyclerViewAdapter;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

/**
 * The points of the new-point search: name, address and distance a row.
 */
public class PoiListAdapter extends RecyclerViewAdapter<StreetPoi> {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_poi_search, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StreetPoi poi = getItem(position);
        View view = viewHolder.itemView;
        ((TextView) view.findViewById(R.id.text_name)).setText(poi.getPointName());
        ((TextView) view.findViewById(R.id.text_address)).setText(poi.getAddress());
        ((TextView) view.findViewById(R.id.text_distance)).setText(poi.getDistance() + "m");
    }
}
