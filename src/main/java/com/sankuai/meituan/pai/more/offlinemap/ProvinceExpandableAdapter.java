/*
 * Backs the province list of the offline map screen: each group is a province from the given list,
 * and each child is one of its cities, drawn by CityRows with a download button. The adapter also
 * listens for the list's group expand and collapse events and keeps its own set of open group
 * positions, which getGroupView reads to mark the province name selected. It must be registered as
 * both listeners for that set to be right. A tap on a city's button asks the manager to download
 * that city and redraws the list.
 */
package com.sankuai.meituan.pai.more.offlinemap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.sankuai.meituan.pai.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The provinces to download from, each a group of its cities; a city's button starts its
 * download through the offline map manager. The list's own arrow is off: a group row shows
 * whether it is open.
 */
class ProvinceExpandableAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        View.OnClickListener {

    private final List<OfflineMapProvince> provinces;
    private final OfflineMapManager offlineMapManager;
    private final Context context;
    /**
     * Positions of the groups that are open now, updated only by onGroupExpand and
     * onGroupCollapse.
     */
    private final Set<Integer> expanded = new HashSet<Integer>();

    ProvinceExpandableAdapter(List<OfflineMapProvince> provinces, OfflineMapManager offlineMapManager,
                              Context context) {
        this.provinces = provinces;
        this.offlineMapManager = offlineMapManager;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count and lookup go through the province's own city list on each call.
        return provinces.get(groupPosition).getCityList().size();
    }

    @Override
    public OfflineMapProvince getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public OfflineMapCity getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they don't stay stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_province_group, parent, false);
        ((TextView) row.findViewById(R.id.province_name)).setText(getGroup(groupPosition).getProvinceName());
        // The selected state stands in for the list's own arrow; a reused row gets it reset here
        // for its new position.
        row.findViewById(R.id.province_name).setSelected(expanded.contains(groupPosition));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return CityRows.bind(context, convertView, parent, getChild(groupPosition, childPosition),
                R.string.offline_map_download, this);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        expanded.remove(groupPosition);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        expanded.add(groupPosition);
    }

    @Override
    public void onClick(View v) {
        // The city comes from the tag that CityRows set on the button.
        OfflineMapCity city = (OfflineMapCity) v.getTag();
        // A download that fails to start shows the manager's error text in a toast; either way the
        // list is redrawn so its rows show the manager's current state.
        try {
            offlineMapManager.downloadByCityCode(city.getCode());
        } catch (AMapException e) {
            Toast.makeText(context, context.getString(R.string.offline_map_download_failed, e.getErrorMessage()),
                    Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }
}
