/*
 * Lets the user pick an adjusted point close to a given location on an AMap map and hands that
 * point back as the activity result. The start location, any earlier adjusted point and the action
 * bar title come from the launching intent, or from saved state after recreation. setupMap must
 * run before updateMarkers, because every drawing step depends on map being set. A tap within
 * AppContext.getAdjustRadius() of the location moves the purple marker, and confirm returns the
 * point under "AdjustLocation". The map fragment is removed in onStop and put back in onRestart.
 */
package com.sankuai.meituan.pai.street;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import roboguice.inject.InjectView;

public class StreetMapActivity extends BaseActivity implements View.OnClickListener, OnMapClickListener, OnMapTouchListener {
    /**
     * Centre of the allowed area, shown with the red marker, and the reference point for the
     * distance check on every tap.
     */
    private LatLng location;
    /**
     * Point the user picked, or the one passed in at launch; it stays null until either exists,
     * and only a non-null value can be confirmed.
     */
    private LatLng adjustLocation;
    private String title;
    private AMap map;
    /**
     * Kept so that each redraw can destroy the old marker before adding its replacement, which
     * stops copies from piling up on the map.
     */
    private Marker centerMarker, adjustMarker;
    private Circle circle;
    SupportMapFragment mapFragment;
    @InjectView(R.id.confirm)
    private Button confirmButton;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // These keys must match the ones read back in onCreate.
            outState.putParcelable("mLocation", location);
            outState.putParcelable("mAdjustLocation", adjustLocation);
            outState.putString("mTitle", title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Saved state takes precedence over the intent, so a recreated screen keeps a point the
        // user tapped rather than going back to the launch values.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("mLocation");
            adjustLocation = savedInstanceState.getParcelable("mAdjustLocation");
            title = savedInstanceState.getString("mTitle");
        } else {
            location = getIntent().getParcelableExtra("Location");
            adjustLocation = getIntent().getParcelableExtra("AdjustLocation");
            title = getIntent().getStringExtra("Title");
        }
        getSupportActionBar().setTitle(title);
        confirmButton.setOnClickListener(this);
        setupMap(R.id.amp_address_map);
        updateMarkers();
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        handleTouch(motionEvent);
    }

    /**
     * Hook that receives every map touch through onTouch; it does nothing here and can be
     * overridden.
     */
    protected void handleTouch(MotionEvent motionEvent) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps that arrive before a map exists, or when there is no centre to measure from, are
        // ignored.
        if (latLng == null || map == null || location == null) {
            return;
        }
        // The straight-line distance is in meters. With a radius of 100, a tap 120 m away only
        // shows a toast and leaves adjustLocation unchanged, while a tap 80 m away is accepted.
        float distance = AMapUtils.calculateLineDistance(location, latLng);
        if (distance > AppContext.getAdjustRadius()) {
            Toast.makeText(this, getString(R.string.not_in_address_range), Toast.LENGTH_SHORT).show();
        } else {
            adjustLocation = latLng;

            Bitmap markerImage = BitmapFactory.decodeResource(getResources(), R.drawable.address_purple);
            // An anchor of 0.5, 0.5 centres the icon on the tapped point.
            MarkerOptions currentLocationMarkerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(markerImage)).anchor(
                    0.5f, 0.5f);
            if (adjustMarker != null) {
                adjustMarker.destroy();
            }
            adjustMarker = map.addMarker(currentLocationMarkerOption);
        }

    }


    /**
     * Builds a fresh map fragment and configures its map: no my-location layer, no zoom buttons,
     * tilt and rotate gestures off, and clicks and touches sent to this activity. The fragment is
     * placed in the mapId container only when getMap returned a map.
     */
    protected void setupMap(int mapId) {

        try {
            mapFragment = SupportMapFragment.newInstance();
            map = mapFragment.getMap();
            if (map != null) {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setZoomPosition(0);
                map.setOnMapClickListener(this);
                map.setOnMapTouchListener(this);
                // This local variable hides the field and holds the device's current position, not
                // the target location.
                Location location = RealTimeLocation.getInstance(this).getLocation();
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                }
                getSupportFragmentManager().beginTransaction().replace(mapId, mapFragment).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With a target location, animates to zoom 19 over 1000 ms and redraws the red centre marker,
     * the purple adjusted marker if there is one, and the allowed-radius circle. Without a target,
     * it clears those overlays and jumps to the device position at zoom 15 instead.
     */
    protected void updateMarkers() {
        if (map != null) {
            if (location != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 19), 1000, null);

                Bitmap markerImage = BitmapFactory.decodeResource(getResources(), R.drawable.address_red);
                MarkerOptions currentLocationMarkerOption =
                        new MarkerOptions().position(location)
                                .icon(BitmapDescriptorFactory.fromBitmap(markerImage)).anchor(0.5f, 0.5f);

                if (centerMarker != null) {
                    centerMarker.destroy();
                }
                centerMarker = map.addMarker(currentLocationMarkerOption);

                if (adjustLocation != null) {
                    Bitmap adjustImage = BitmapFactory.decodeResource(getResources(), R.drawable.address_purple);
                    MarkerOptions adjustLocationMarkerOption = new MarkerOptions().position(adjustLocation).icon(BitmapDescriptorFactory.fromBitmap(adjustImage)).anchor(
                            0.5f, 0.5f);
                    if (adjustMarker != null) {
                        adjustMarker.destroy();
                    }
                    adjustMarker = map.addMarker(adjustLocationMarkerOption);
                }

                float radius = AppContext.getAdjustRadius();
                CircleOptions circleOption = new CircleOptions();
                circleOption.center(location);
                circleOption.radius(radius);
                circleOption.strokeWidth(5);
                circleOption.strokeColor(Color.BLACK);

                // An alpha of 34 out of 255 is about 13% opaque, so the blue tint leaves the
                // streets inside the circle readable.
                int fillColor = Color.argb(34, 0, 0, 255);
                circleOption.fillColor(fillColor);
                // Circles are removed with remove() rather than destroy(), unlike the markers.
                if (circle != null) {
                    circle.remove();
                }
                circle = map.addCircle(circleOption);
            } else {
                Location location = RealTimeLocation.getInstance(this).getLocation();
                if (location != null) {
                    if (centerMarker != null) {
                        centerMarker.destroy();
                    }
                    if (adjustMarker != null) {
                        adjustMarker.destroy();
                    }
                    if (circle != null) {
                        circle.remove();
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        if (v.getId() == R.id.confirm) {
            if (adjustLocation != null) {
                Intent intent = new Intent();
                intent.putExtra("AdjustLocation", adjustLocation);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // The activity stays open here and the result is marked cancelled, so backing out
                // at this point reports no point.
                Toast.makeText(this, "请在地图上选择位置", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // commitAllowingStateLoss is needed because onStop can run after state has been saved,
        // when a plain commit() would throw.
        if(mapFragment != null){
            getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same fragment instance, and therefore the same map, is reattached to the container.
        if (mapFragment != null && map != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.amp_address_map, mapFragment).commitAllowingStateLoss();
        }
    }
}
