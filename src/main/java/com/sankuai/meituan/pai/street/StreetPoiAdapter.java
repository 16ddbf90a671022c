package com.sankuai.meituan.pai.street;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

/**
 * The street points of a list: name, address and distance a row.
 */
public class StreetPoiAdapter extends ItemAdapter<StreetPoi> {

    public StreetPoiAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_poi_search, parent, false);
        bind(view, getItem(position));
        return view;
    }

    /** A point's row (item_new_poi_search), as the new-point search's list shows it too. */
    static void bind(View view, StreetPoi poi) {
        ((TextView) view.findViewById(R.id.text_name)).setText(poi.getPointName());
        ((TextView) view.findViewById(R.id.text_address)).setText(poi.getAddress());
        ((TextView) view.findViewById(R.id.text_distance)).setText(poi.getDistance() + "m");
    }
}
