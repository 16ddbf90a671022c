/*
 * Shows one task POI on a map next to the device's current position. The POI comes from the
 * launching intent under "poi" on a fresh start, or from saved state under "mPoi" after
 * recreation. It is kept in one field that onMapReady later reads to draw both markers, fit the
 * camera and select the POI. A marker tap swaps the tapped POI's icon to its selected drawable and
 * opens the info window, and a map tap closes it.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sankuai.meituan.pai.base.BaseMapActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

import java.util.LinkedList;
import java.util.List;

/**
 * usage:查看POI地图的Activity
 */

public class SinglePoiMapActivity extends BaseMapActivity {
  //要显示的POI
  private TaskPoi poi = null;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null bundle means a fresh launch, so the intent is the source and the title is set from
    // the POI name. A recreated activity takes the saved copy and does not set the title here.
    if (savedInstanceState == null) {
      readPoiFromIntent(getIntent());
    } else {
      restorePoi(savedInstanceState);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key must match the one restorePoi reads back.
    outState.putParcelable("mPoi", poi);
  }

  @Override protected void onMapReady() {
    super.onMapReady();
    drawPoiMap();
  }

  @Override public boolean onMarkerClick(Marker marker) {
    Object tag = marker.getObject();
    if (tag instanceof TaskPoi) {
      TaskPoi poi = (TaskPoi) tag;
      toLatLng(poi);
      setInfoWindowVisible(true);
      View view = new View(this);
      // The selected drawable is set as the background of a plain View, and fromView renders that
      // view into the marker's new icon.
      view.setBackgroundResource(getMarkerDrawable(poi, true));
      marker.setIcon(BitmapDescriptorFactory.fromView(view));
    }
    return super.onMarkerClick(marker);
  }

  @Override public void onMapClick(LatLng latLng) {
    super.onMapClick(latLng);
    setInfoWindowVisible(false);
  }


  private void readPoiFromIntent(Intent intent) {
    if (intent != null) {
      poi = intent.getParcelableExtra("poi");
      if (poi != null && !TextUtils.isEmpty(poi.getPointName())) {
        setTitle(poi.getPointName());
      }
    }
  }

  private void restorePoi(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      poi = savedInstanceState.getParcelable("mPoi");
    }
  }

  private void drawPoiMap() {
    if (poi != null) {
      // Existing markers are removed first, so each draw starts from an empty map.
      clearMarkers();
      List<LatLng> points = new LinkedList<LatLng>();
      Location loc = RealTimeLocation.getInstance(this).getLocation();
      LatLng currLatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
      showLocationMarker(currLatlng, loc.getAccuracy());
      points.add(currLatlng);
      LatLng latlng = addPoiMarker(poi);
      if(latlng != null) {
        points.add(latlng);
        // The midpoint between the POI and the current position joins the list, so the fitted
        // bounds cover the span between them. When the POI has no coordinate, only the current
        // position is fitted.
        points.add(getMidPoint(latlng, currLatlng));
      }
      // The camera fit is centred on the current position.
      fitToLatLngs(currLatlng,points);
      selectPoi(poi);
    }
  }
}
