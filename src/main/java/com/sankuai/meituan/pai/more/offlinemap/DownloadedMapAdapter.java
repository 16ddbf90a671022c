package com.sankuai.meituan.pai.more.offlinemap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.sankuai.meituan.pai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline maps downloaded (or on their way), as the offline map manager lists them; a city's
 * button removes its map. {@link #refresh()} reads the manager's list again.
 */
class DownloadedMapAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final OfflineMapManager offlineMapManager;
    private List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

    DownloadedMapAdapter(Context context, OfflineMapManager offlineMapManager) {
        this.context = context;
        this.offlineMapManager = offlineMapManager;
        refresh();
    }

    void refresh() {
        cities = offlineMapManager.getDownloadOfflineMapCityList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public OfflineMapCity getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CityRows.bind(context, convertView, parent, getItem(position), R.string.offline_map_delete, this);
    }

    @Override
    public void onClick(View v) {
        // The manager answers through onRemove, and the screen refreshes this list then.
        offlineMapManager.remove(((OfflineMapCity) v.getTag()).getCity());
    }
}
