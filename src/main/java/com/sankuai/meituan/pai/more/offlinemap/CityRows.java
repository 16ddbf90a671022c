/*
 * Builds or reuses a city row for the two offline map lists, so both share one layout and differ
 * only in the button's text and click handler.
 */
package com.sankuai.meituan.pai.more.offlinemap;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.sankuai.meituan.pai.R;

/**
 * The city row both offline map lists show: the city, its package size and how far it has come,
 * and one action button.
 */
final class CityRows {

    private CityRows() {
    }

    static View bind(Context context, View convertView, ViewGroup parent, OfflineMapCity city,
                     int action, View.OnClickListener listener) {
        // A recycled convertView keeps the previous city's values, so every field below is set
        // again on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_city_item, parent, false);
        ((TextView) row.findViewById(R.id.city_name)).setText(city.getCity());
        ((TextView) row.findViewById(R.id.city_state)).setText(
                Formatter.formatFileSize(context, city.getSize()) + "  " + city.getcompleteCode() + "%");
        Button button = (Button) row.findViewById(R.id.city_action);
        button.setText(action);
        // The click handlers read the city back from this tag.
        button.setTag(city);
        button.setOnClickListener(listener);
        return row;
    }
}
