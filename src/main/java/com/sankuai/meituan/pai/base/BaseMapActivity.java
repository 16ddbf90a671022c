package com.sankuai.meituan.pai.base;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.view.MTMapView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.util.DataConversionUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * A screen that is a map (the POI maps): the map with the device's place, task point markers, a
 * point's info window, a centre marker, a loading mark and a button back to the device's place.
 * Subclasses hook in through onMapReady (the map is set up), onMapLoaded (it has loaded), the map's
 * camera, click and marker callbacks, onInfoWindowClick and onLocationButtonClick.
 */
public class BaseMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /** Above this zoom every point is shown on its own (see isAggregateMode). */
    private static final float MAX_AGGREGATE_ZOOM = 19.0f;

    private MTMapView mapView;
    private View infoWindow;
    private View loadingView;
    private View locationButton;
    private ImageView centerMarker;
    private boolean infoWindowEnabled = true;
    private final List<Marker> markers = new LinkedList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_map);
        mapView = (MTMapView) findViewById(R.id.map_view);
        infoWindow = findViewById(R.id.info_window);
        loadingView = findViewById(R.id.progressBar);
        locationButton = findViewById(R.id.btn_location);
        centerMarker = (ImageView) findViewById(R.id.image_centerMarker);
        infoWindow.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                BaseMapActivity.this.onMapLoaded();
            }
        });
    }

    /** The map is ready once the screen (a subclass's onCreate too) is created. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onMapReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /** The map is set up and the screen created; the map may not have loaded yet. */
    protected void onMapReady() {
    }

    /** The map has loaded. */
    protected void onMapLoaded() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /** Consumes the click: the map's own marker handling does not run. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.info_window) {
            onInfoWindowClick(view);
        } else if (view.getId() == R.id.btn_location) {
            onLocationButtonClick();
        }
    }

    /** The info window was tapped; its tag is the point it shows. */
    protected void onInfoWindowClick(View infoWindowView) {
    }

    /** Moves the camera back to the device's place, keeping the zoom. */
    protected void onLocationButtonClick() {
        Location location = RealTimeLocation.getInstance(this).getLocation();
        if (location != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), getCameraPosition().zoom, true);
        }
    }

    protected CameraPosition getCameraPosition() {
        return mapView.getMap().getCameraPosition();
    }

    /** Whether the points are grouped: at any zoom but the closest ones. */
    protected boolean isAggregateMode() {
        return getCameraPosition().zoom <= MAX_AGGREGATE_ZOOM;
    }

    /** The length of the map's diagonal, in metres. */
    protected float getVisibleDistance() {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        return (float) (mapView.getMap().getScalePerPixel() * Math.sqrt(width * width + height * height));
    }

    protected void moveCamera(LatLng target, float zoom, boolean animate) {
        if (target == null) {
            return;
        }
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, 0, 0));
        if (animate) {
            mapView.getMap().animateCamera(update);
        } else {
            mapView.getMap().moveCamera(update);
        }
    }

    /** One point centres the map on center at zoom 17; more are all brought into view. */
    protected void fitToLatLngs(LatLng center, List<LatLng> points) {
        if (points == null || points.size() < 2) {
            moveCamera(center, 17.0f, false);
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        int margin = getResources().getDisplayMetrics().widthPixels / 10;
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), margin));
    }

    protected LatLng getMidPoint(LatLng a, LatLng b) {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }

    protected LatLng toLatLng(TaskPoi poi) {
        return poi == null ? null : new LatLng(poi.getLatitudeValue(), poi.getLongitudeValue());
    }

    /**
     * A point's marker, its icon after its first tag (a group of points: the default icon); the
     * point is the marker's object. Gives the point's position.
     */
    protected LatLng addPoiMarker(TaskPoi poi) {
        LatLng position = toLatLng(poi);
        if (position != null) {
            View view = new View(this);
            view.setBackgroundResource(getMarkerDrawable(poi, false));
            Marker marker = addMarker(position, view);
            marker.setObject(poi);
        }
        return position;
    }

    protected Marker addMarker(LatLng position, View icon) {
        MarkerOptions options = new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromView(icon)).anchor(0.5f, 1f);
        Marker marker = mapView.getMap().addMarker(options);
        markers.add(marker);
        return marker;
    }

    protected void addCircle(LatLng center, float radius) {
        mapView.getMap().addCircle(new CircleOptions().center(center).radius(radius).strokeWidth(0)
                .fillColor(Color.argb(41, 24, 180, 237)));
    }

    protected void addLocationMarker(Location location) {
        if (location != null) {
            showLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
        }
    }

    /** The device's place with a circle of its accuracy in metres. */
    protected void showLocationMarker(LatLng position, float accuracy) {
        View view = new View(this);
        view.setBackgroundResource(R.drawable.ic_map_current_location);
        addMarker(position, view);
        if (accuracy > 0) {
            addCircle(position, accuracy);
        }
    }

    protected void clearMarkers() {
        for (Marker marker : markers) {
            marker.destroy();
        }
        markers.clear();
        mapView.getMap().clear();
    }

    /** Shows this point in the info window, selected. */
    protected void selectPoi(TaskPoi poi) {
        showPoiInfo(poi);
        setInfoWindowVisible(true);
    }

    /** Name, price range, distance from the device and address; the window's tag is the point. */
    protected void showPoiInfo(TaskPoi poi) {
        if (poi == null) {
            return;
        }
        infoWindow.setTag(poi);
        ((TextView) infoWindow.findViewById(R.id.text_name)).setText(poi.getPointName());
        int price = poi.getPriceItem() == null ? 0 : poi.getPriceItem().getPrice();
        if (poi instanceof AggregatePoi) {
            price = ((AggregatePoi) poi).getPrice();
        }
        ((TextView) infoWindow.findViewById(R.id.text_price)).setText(
                price > 0 ? DataConversionUtils.getFormatPrice(price) + "元" : "");
        String distance = "";
        Location location = RealTimeLocation.getInstance(this).getLocation();
        if (location != null) {
            float metres = AMapUtils.calculateLineDistance(
                    new LatLng(location.getLatitude(), location.getLongitude()), toLatLng(poi));
            distance = metres < 1000 ? Math.round(metres) + "m"
                    : DataConversionUtils.getFormatPrice(metres / 1000.0) + "km";
        }
        ((TextView) infoWindow.findViewById(R.id.text_distance)).setText(distance);
        ((TextView) infoWindow.findViewById(R.id.text_address)).setText(poi.getAddress());
    }

    /** Whether a point's info window may show at all (setInfoWindowVisible); it may by default. */
    protected void setInfoWindowEnabled(boolean enabled) {
        infoWindowEnabled = enabled;
        if (!enabled) {
            infoWindow.setVisibility(View.GONE);
        }
    }

    protected void setInfoWindowVisible(boolean visible) {
        infoWindow.setVisibility(visible && infoWindowEnabled ? View.VISIBLE : View.GONE);
    }

    protected void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    protected void setLocationButtonVisible(boolean visible) {
        locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setCenterMarkerIcon(int icon) {
        centerMarker.setImageResource(icon);
    }

    protected void setCenterMarkerVisible(boolean visible) {
        centerMarker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The marker of a point: after its first tag's code (a group of points: the default). */
    protected int getMarkerDrawable(TaskPoi poi, boolean selected) {
        int code = 0;
        if (poi != null && poi.getTags() != null && !poi.getTags().isEmpty() && poi.getTags().get(0) != null) {
            code = poi.getTags().get(0).getCode();
        }
        return getMarkerIcon(code, selected);
    }

    /** The marker of a point of this type, as the location picker's centre shows it. */
    protected int getPoiTypeIcon(int poiType) {
        return getMarkerIcon(poiType, false);
    }

    /** The marker of a task tag code (1 phone, 2 new, 3 high price, 4 urgent, 5 shop), large when selected. */
    protected int getMarkerIcon(int code, boolean selected) {
        switch (code) {
            case 1:
                return selected ? R.drawable.ic_map_marker_phone_bigger : R.drawable.ic_map_marker_phone;
            case 2:
                return selected ? R.drawable.ic_map_marker_new_bigger : R.drawable.ic_map_marker_new;
            case 3:
                return selected ? R.drawable.ic_map_marker_high_bigger : R.drawable.ic_map_marker_high;
            case 4:
                return selected ? R.drawable.ic_map_marker_urgent_bigger : R.drawable.ic_map_marker_urgent;
            case 5:
                return selected ? R.drawable.ic_map_marker_shop_bigger : R.drawable.ic_map_marker_shop;
            default:
                return selected ? R.drawable.ic_map_marker_default_bigger : R.drawable.ic_map_marker_default;
        }
    }
}
