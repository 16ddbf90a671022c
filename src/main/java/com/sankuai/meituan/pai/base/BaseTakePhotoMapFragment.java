/*
 * A photo fragment base that shows an AMap map with a check-in point and a user-chosen adjusted
 * point. initMap creates a child SupportMapFragment, configures the map and wires clicks and
 * touches back to this class. A map click inside the allowed radius of the check-in point becomes
 * the adjusted point. updateMapMarkers redraws both markers and the radius circle from the two
 * LatLng fields. Those two fields are saved and restored with the instance state, while the
 * markers and circle exist only on the live map.
 */
package com.sankuai.meituan.pai.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;

public class BaseTakePhotoMapFragment extends BaseTakePhotoFragment implements OnMapClickListener, OnMapTouchListener {
    /**
     * Added as a child fragment by initMap and removed in onDestroyView.
     */
    SupportMapFragment mapFragment;
    private AMap map;
    /**
     * Each marker reference is destroyed before it is replaced, so the map shows at most one of
     * each.
     */
    private Marker locationMarker, adjustMarker;
    private Circle rangeCircle;
    private LatLng location; //签到地点
    private LatLng adjustLocation; //偏移地点

    @Override
    public void onDestroyView() {
        if(mapFragment!=null){
            // Removes the child map so that a recreated view starts from a fresh initMap call.
            getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
        super.onDestroyView();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the two points survive recreation; markers must be rebuilt with
            // updateMapMarkers.
            outState.putParcelable("mLocation", location);
            outState.putParcelable("mAdjustLocation", adjustLocation);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("mLocation");
            adjustLocation = savedInstanceState.getParcelable("mAdjustLocation");
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Clicks are ignored until the map exists and a check-in location is set.
        if (latLng != null) {
            if (map != null) {
                if (location != null) {
                    float distance = AMapUtils.calculateLineDistance(location, latLng);
                    // Accepts only clicks within AppContext.getAdjustRadius() of the check-in
                    // point, the same value used for the circle radius. A click farther out shows
                    // a toast and keeps the previous adjusted point.
                    if (distance <= AppContext.getAdjustRadius()) {
                        adjustLocation = latLng;
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.address_purple);
                        MarkerOptions locationOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor(0.5f, 0.5f);
                        if (adjustMarker != null) {
                            adjustMarker.destroy();
                        }
                        adjustMarker = map.addMarker(locationOption);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_in_address_range), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        handleTouch(motionEvent);
    }

    /**
     * Hook for every map touch; empty by default.
     */
    protected void handleTouch(MotionEvent motionEvent) {

    }

    /**
     * Clears only the data; any markers drawn earlier remain until updateMapMarkers redraws them.
     */
    protected void clearLocations() {
        location = null;
        adjustLocation = null;
    }

    /**
     * 初始化地图
     */
    protected void initMap(int containerId) {
        // The whole setup is guarded, so any failure is logged and the fragment carries on without
        // a map.
        try {
            mapFragment = SupportMapFragment.newInstance();
            // When getMap returns null, the click and touch listeners are never set, and every
            // map-dependent method here skips its work.
            map = mapFragment.getMap();
            if (map != null) {
                map.setMyLocationEnabled(false);// 不显示定位点

                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.setOnMapClickListener(this);
                map.setOnMapTouchListener(this);
                Location location = EventRegistry.getLastLocation();
                if (location != null) {
                    // Starts at zoom 15 around the last known device location when there is one.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                }
            }
            getChildFragmentManager().beginTransaction().replace(containerId, mapFragment).commit();
        } catch (Exception e) {
            Log.e("BaseTakePhotoMapFragment", "initMap failed", e);
        }
    }

    /**
     * 更新标记
     */
    public void updateMapMarkers() {
        if (map != null) {
            if (location != null) {
                // Zooms to 19 on the check-in point over 1000 ms.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 19), 1000, null);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.address_red);
                MarkerOptions locationMarkerOption = new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor(0.5f, 0.5f);
                if (locationMarker != null) {
                    locationMarker.destroy();
                }
                locationMarker = map.addMarker(locationMarkerOption);
                if (adjustLocation != null) {
                    Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.address_purple);
                    MarkerOptions adjustMarkerOption = new MarkerOptions().position(adjustLocation).icon(BitmapDescriptorFactory.fromBitmap(bmp2)).anchor(0.5f, 0.5f);
                    if (adjustMarker != null) {
                        adjustMarker.destroy();
                    }
                    adjustMarker = map.addMarker(adjustMarkerOption);
                }

                // The circle marks where onMapClick will accept an adjusted point: black 5-pixel
                // stroke, blue fill at alpha 34 of 255.
                float range = AppContext.getAdjustRadius();
                CircleOptions options = new CircleOptions();
                options.center(location);
                options.radius(range);
                options.strokeWidth(5);
                options.strokeColor(Color.BLACK);
                options.fillColor(Color.argb(34, 0, 0, 255));
                if (rangeCircle != null) {
                    rangeCircle.remove();
                }
                rangeCircle = map.addCircle(options);
            } else {
                // With no check-in point, the overlays are cleared and the camera moves to the
                // last device location, but only if one is known; otherwise the map is left
                // unchanged.
                Location location = EventRegistry.getLastLocation();
                if (location != null) {
                    if (locationMarker != null) {
                        locationMarker.destroy();
                    }
                    if (adjustMarker != null) {
                        adjustMarker.destroy();
                    }
                    if (rangeCircle != null) {
                        rangeCircle.remove();
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                }
            }
        }
    }

    protected LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    protected LatLng getAdjustLocation() {
        return adjustLocation;
    }
}
