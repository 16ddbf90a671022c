/*
 * Non-interactive map preview that draws the same markers as NeighborPoiMapFragment with gestures
 * and controls turned off. Any tap on the map or a marker opens NeighborPoiMapActivity with this
 * fragment's two POIs.
 */
package com.sankuai.meituan.pai.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

/**
 * usage:POI地图的Fragment
 */

public class PoiMapFragment extends NeighborPoiMapFragment {

  public static PoiMapFragment newInstance(TaskPoi poi, TaskPoi neighborPoi) {
    Bundle args = new Bundle();
    // This clears the price item on the caller's own POI object before bundling it, so poi must be
    // non-null.
    poi.setPriceItem(null);
    args.putParcelable("poi", poi);
    // No location argument is given, so the parent's location stays null and no location marker is
    // drawn.
    args.putParcelable("neighbor_poi", neighborPoi);
    PoiMapFragment fragment = new PoiMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setGesturesEnabled(false);
    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setRefreshVisible(false);
    setLocationVisible(false);
    setZoomVisible(false);
    setInfoWindowVisible(false);
  }

  @Override
  public boolean onMarkerClick(final Marker marker) {
    openNeighborMap();
    // Returning true marks the click as consumed, and the superclass's marker handling is skipped.
    return true;
  }

  @Override
  public void onMapClick(final LatLng latLng) {
    openNeighborMap();
  }

  private void openNeighborMap() {
    if (getActivity() != null) {
      startActivity(NeighborPoiMapActivity.createIntent(getActivity(), getPoi(), getNeighborPoi()));
    }
  }
}
