/*
 * Map fragment that plots a task POI, a reference POI and an optional current location, then fits
 * the camera over them. On first view creation it reads the newInstance arguments and gives the
 * first tag of each POI a code: -1 for the task POI and 0 for the reference POI. A POI with no
 * tags gets a new one-tag list. getMarkerDrawable then draws code -1 in the "existing POI" style.
 * Drawing starts from the checkUserProtocol override, a marker tap shows that POI's info, and a
 * map tap hides it.
 */
package com.sankuai.meituan.pai.steps;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseMapFragment;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.network.api.model.ZbTaskTagVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * usage:邻居地图的Fragment
 */

public class NeighborPoiMapFragment extends BaseMapFragment {

  private Location location;
  private TaskPoi poi;
  private TaskPoi neighborPoi;

  /**
   * The argument keys here are the ones onViewCreated reads back, and the location may be null.
   */
  public static NeighborPoiMapFragment newInstance(TaskPoi poi, TaskPoi neighborPoi, Location location) {
    Bundle args = new Bundle();
    args.putParcelable("poi", poi);
    args.putParcelable("neighbor_poi", neighborPoi);
    args.putParcelable("location", location);
    NeighborPoiMapFragment fragment = new NeighborPoiMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // State is saved under keys separate from the arguments, and the restore branch of
    // onViewCreated reads these keys.
    outState.putParcelable("mPoi", poi);
    outState.putParcelable("mNeighborPoi", neighborPoi);
    outState.putParcelable("mLocation", location);
  }

  @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 如果POI的tag缺失，手工添加；当前POI的标签code设为-1，参照POI的标签code设为0
    if (savedInstanceState == null) {
      poi = getArguments().getParcelable("poi");
      // Only the first tag is recoded. For example, a POI with tags [A, B] ends with A's code set
      // to -1 and B left unchanged.
      if (poi != null && poi.getTags() != null && !poi.getTags().isEmpty()) {
        poi.getTags().get(0).setCode(-1);
      } else if (poi != null) {
        List<ZbTaskTagVo> tags = new ArrayList<ZbTaskTagVo>();
        ZbTaskTagVo tag = new ZbTaskTagVo();
        tag.setCode(-1);
        tags.add(tag);
        poi.setTags(tags);
      }
      neighborPoi = getArguments().getParcelable("neighbor_poi");
      if (neighborPoi != null && neighborPoi.getTags() != null && !neighborPoi.getTags().isEmpty()) {
        neighborPoi.getTags().get(0).setCode(0);
      } else if (neighborPoi != null) {
        List<ZbTaskTagVo> tags = new ArrayList<ZbTaskTagVo>();
        ZbTaskTagVo tag = new ZbTaskTagVo();
        tag.setCode(0);
        tags.add(tag);
        neighborPoi.setTags(tags);
      }
      location = getArguments().getParcelable("location");
    } else {
      // On recreation the saved POIs already carry the recoded tags, so no retagging is done.
      poi = savedInstanceState.getParcelable("mPoi");
      neighborPoi = savedInstanceState.getParcelable("mNeighborPoi");
      location = savedInstanceState.getParcelable("mLocation");
    }
  }

  @Override protected void checkUserProtocol() {
    super.checkUserProtocol();
    // The info window is hidden before drawing, so the map opens with no window showing.
    // drawRoutes is passed two nulls and does not use its parameters.
    setInfoWindowVisible(false);
    drawRoutes(null, null);
  }

  @Override protected int getMarkerDrawable(final int tagCode, final boolean isSelect) {
    //标签code为-1时使用已存在POI的样式
    if (tagCode == -1) {
      // isSelect picks the larger variant for the selected marker.
      return isSelect ? R.drawable.ic_map_marker_exist_bigger : R.drawable.ic_map_marker_exist;
    } else {
      return super.getMarkerDrawable(tagCode, isSelect);
    }
  }

  @Override public void onMapClick(LatLng latLng) {
    super.onMapClick(latLng);
    setInfoWindowVisible(false);
  }

  @Override public boolean onMarkerClick(final Marker marker) {
    // The superclass runs first, and its result is returned unchanged after the info window opens.
    boolean handled = super.onMarkerClick(marker);
    Object obj = marker.getObject();
    if (obj instanceof TaskPoi) {
      TaskPoi poi = (TaskPoi) obj;
      showPoiInfo(poi, false);
      setInfoWindowVisible(true);
    }
    return handled;
  }

  protected TaskPoi getPoi() {
    return poi;
  }

  protected TaskPoi getNeighborPoi() {
    return neighborPoi;
  }


  private void drawRoutes(LatLng offlineOrStartLatLng, LatLng offlineOrEndLatLng) {
    if (getActivity() != null) {
      // Each POI adds a point only when toLatLng yields one, and the location is added last.
      List<LatLng> points = new LinkedList<LatLng>();
      addPoiMarker(poi);
      LatLng latLng = toLatLng(poi);
      if (latLng != null) {
        points.add(latLng);
      }
      addPoiMarker(neighborPoi);
      latLng = toLatLng(neighborPoi);
      if (latLng != null) {
        points.add(latLng);
      }
      if (location != null) {
        showLocation(location);
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        points.add(latLng);
      }
      // The focus point is the last one computed: the current location when known, otherwise the
      // reference POI's point.
      fitToLatLngs(latLng, points);
    }
  }
}
