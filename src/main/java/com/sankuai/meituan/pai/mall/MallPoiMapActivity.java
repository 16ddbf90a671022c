/*
 * Shows mall points on a map and searches again for them when the camera stops far enough from the
 * last search point or at a different whole zoom level. onCameraChangeFinish measures that move
 * against getSearchRadius and restarts a loader whose arguments are the radius, the target's
 * latitude and longitude times 1e6 as ints, and an aggregate flag. The package-visible members,
 * such as aggregatePois, pendingRequest, resetMap and refreshMarkers, are open to the loader
 * callback classes, each of which is built with this activity. Each marker keeps its point as JSON
 * in its snippet, and the click, info-window and refresh code parse it back from there. Tapping an
 * info window opens the mall screen, or the login screen first, and a RESULT_OK from the mall
 * screen is passed on to this screen's caller.
 */
package com.sankuai.meituan.pai.mall;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.constants.AppConstants;
import com.sankuai.meituan.pai.common.view.MapBaseActivity;
import com.sankuai.meituan.pai.common.view.MTMapView;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.util.GsonProvider;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallAggregatePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The camera, marker, map-click and info-window callbacks override hooks of the base map activity,
 * which also owns mapView and userCenter.
 */
public class MallPoiMapActivity extends MapBaseActivity implements View.OnClickListener {
    @InjectView(R.id.loading)
    View loadingView;
    /**
     * The points that refreshMarkers draws. It only adds markers, so removing the old ones is left
     * to resetMap, which clears the whole map.
     */
    ArrayList<MallAggregatePoi> aggregatePois = new ArrayList<MallAggregatePoi>();

    /**
     * While true, a camera stop starts no new search. onActivityResult sets it back to false.
     */
    boolean pendingRequest = false;

    /**
     * The marker whose info window is open. After a redraw, refreshMarkers moves it to the new
     * marker of the same point, or sets it to null.
     */
    private Marker selectedMarker;
    /**
     * The camera target of the last search. Starting at (0, 0) means that a first camera stop far
     * from that point starts a search.
     */
    private LatLng lastCameraTarget = new LatLng(0, 0);
    /**
     * Stored as an int. The camera zoom is truncated before it is compared, so 15.5 after 15 is
     * no zoom change.
     */
    int lastZoom = 0;

    /**
     * Each callbacks object's hashCode is used as its loader id, in initLoader, restartLoader and
     * destroyLoader alike.
     */
    private LoaderCallbacks<Location> locationLoaderCallbacks = new LocationLoaderCallbacks(this);
    LoaderCallbacks<Location> nearbyLocationLoaderCallbacks = new NearbyLocationLoaderCallbacks(this);
    private LoaderCallbacks<List<MallAggregatePoi>> poiLoaderCallbacks = new AggregatePoiLoaderCallbacks(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The zoom is read back both here and in onRestoreInstanceState, under the same "zoom" key
        // that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            lastZoom = savedInstanceState.getInt("zoom");
        }
        setContentView(R.layout.activity_mall_poi_map);
        setTitle("商厦地图");
        mapView = (MTMapView) findViewById(R.id.map_view);
        // The bundle can be null here, on a first start.
        restoreMapState(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("zoom", lastZoom);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastZoom = savedInstanceState.getInt("zoom");
    }

    /**
     * Converts a map point for the mall screen, which takes coordinates as integer degrees times
     * 1e6, truncated toward zero. For example, 39.9087654 becomes 39908765.
     */
    private static MallPoi toMallPoi(MallAggregatePoi aggregatePoi) {
        MallPoi mallPoi = new MallPoi();
        mallPoi.setPoiId(aggregatePoi.getPoiId());
        mallPoi.setLatitude((int) (aggregatePoi.getLatitude() * 1E6));
        mallPoi.setLongitude((int) (aggregatePoi.getLongitude() * 1E6));
        mallPoi.setDistance(aggregatePoi.getDistance());
        mallPoi.setPointName(aggregatePoi.getPointName());
        mallPoi.setAddress(aggregatePoi.getAddress());
        mallPoi.setPhone(aggregatePoi.getPhone());
        mallPoi.setChildCount(aggregatePoi.getChildCount());

        return mallPoi;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // initLoader reuses a loader that already has this id, whereas the location button uses
        // restartLoader to force a fresh fix.
        getSupportLoaderManager().initLoader(locationLoaderCallbacks.hashCode(), null,
                locationLoaderCallbacks);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportLoaderManager().destroyLoader(locationLoaderCallbacks.hashCode());
        getSupportLoaderManager().destroyLoader(2);
    }

    @Override
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    final void resetMap() {
        mapView.getMap().clear();
        redrawOverlays();
    }



    /**
     * Adds one marker per point. Until a match is found, it parses the old selected marker's
     * snippet and compares that point with each one using equals. The first equal point's marker
     * becomes selected and shows its info window, and the flag then skips further comparisons. If
     * there is no match, the selection is cleared.
     */
    final void refreshMarkers() {
        boolean selectedMarkerInvalied = true;
        for (MallAggregatePoi poi : aggregatePois) {
            Marker marker = mapView.getMap().addMarker(createMarkerOptions(poi));
            if (!selectedMarkerInvalied) continue;
            if (selectedMarker == null) continue;

            MallAggregatePoi selectedAggregatePoi = GsonProvider.getInstance().get()
                    .fromJson(selectedMarker.getSnippet(), MallAggregatePoi.class);

            if (poi.equals(selectedAggregatePoi)) {
                selectedMarker = marker;
                marker.showInfoWindow();

                selectedMarkerInvalied = false;
            }
        }
        if (selectedMarkerInvalied) selectedMarker = null;
    }

    /**
     * Radius in meters, computed as scalePerPixel × MAP_PIXEL_SIZE × cos(latitude) / 2 and
     * truncated to an int. For example, scalePerPixel 2 and MAP_PIXEL_SIZE 500 give a mapLength of
     * 1000, and with the cosine near 1 the radius is 500.
     */
    public static int getSearchRadius(MapView mapView) {
        LatLng target = mapView.getMap().getCameraPosition().target;
        double latitude = target.latitude / 1e6;
        double scalePerPixel = mapView.getMap().getScalePerPixel();

        Math.sqrt(AppConstants.MAP_PIXEL_SIZE * AppConstants.MAP_PIXEL_SIZE +
                AppConstants.MAP_PIXEL_SIZE * AppConstants.MAP_PIXEL_SIZE);
        double mapLength = scalePerPixel * AppConstants.MAP_PIXEL_SIZE;

        return (int) (mapLength * Math.cos(Math.toRadians(latitude)) / 2);
    }

    /**
     * The snippet carries the whole point as JSON. It is the only way the other handlers recover a
     * marker's point.
     */
    private MarkerOptions createMarkerOptions(MallAggregatePoi poi) {
        LatLng position = new LatLng(poi.getLatitude(), poi.getLongitude());

        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_shop))
                .snippet(GsonProvider.getInstance().get().toJson(poi));

        return options;
    }

    /**
     * Returning true consumes the click. The camera recenters at the current zoom, so only the
     * move of the target can make the next camera stop start a search.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        MallAggregatePoi poi = GsonProvider.getInstance().get()
                .fromJson(marker.getSnippet(), MallAggregatePoi.class);

        float zoom = mapView.getMap().getCameraPosition().zoom;
        marker.showInfoWindow();
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(poi.getLatitude(), poi.getLongitude()), zoom));
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        // The selection is cleared only while its info window is showing. A tap on the map with no
        // window open leaves selectedMarker as it is.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated with no parent on every call and filled from the marker's
        // snippet.
        View markerView = getLayoutInflater().inflate(R.layout.adapter_poi_info_view, null);
        MallAggregatePoi poi = GsonProvider.getInstance().get()
                .fromJson(marker.getSnippet(), MallAggregatePoi.class);

        TextView poiNameView = (TextView) markerView.findViewById(R.id.poi_name);
        TextView poiAddressView = (TextView) markerView.findViewById(R.id.poi_address);
        poiNameView.setText(poi.getPointName());
        poiAddressView.setText(poi.getAddress());

        return markerView;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
        MallAggregatePoi poi = GsonProvider.getInstance().get()
                .fromJson(marker.getSnippet(), MallAggregatePoi.class);
        // A user who is not logged in is sent to the login screen, and the mall screen is not
        // opened for this tap.
        if (!userCenter.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            openMallActivity(toMallPoi(poi));
        }
    }

    private void openMallActivity(MallPoi mallPoi) {
        Intent intent = new Intent(this, MallActivity.class);
        intent.putExtra("extra_poi", mallPoi);
        // onActivityResult does not check this request code. It acts on any RESULT_OK.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mall screen reported success: it is passed on to this screen's caller, the search
        // gate is reopened and loading is shown.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            pendingRequest = false;
            showLoading();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_left_button:
                finish();
                break;
            case R.id.zoom_out:
                mapView.getMap().animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.zoom_in:
                mapView.getMap().animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.location:
                // restartLoader drops the old location loader and starts a new one, so each tap
                // asks for a new position.
                getSupportLoaderManager().restartLoader(
                        locationLoaderCallbacks.hashCode(), null, locationLoaderCallbacks);
                break;
        }
    }

    /**
     * Uses the straight-line distance in meters from the last search target, compared against the
     * radius at the current zoom. For example, a move of 600 m with a radius of 500 is outside.
     */
    private boolean isOutsideSearchRadius(LatLng latLng) {
        Location current = new Location("gps");
        current.setLatitude(latLng.latitude);
        current.setLongitude(latLng.longitude);

        Location last = new Location("gps");
        last.setLatitude(lastCameraTarget.latitude);
        last.setLongitude(lastCameraTarget.longitude);
        int distance = (int) last.distanceTo(current);

        int searchRadius = getSearchRadius(mapView);
        return distance > searchRadius;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // A search starts only when no request is pending, and then only if the target moved past
        // the radius or the whole zoom level changed.
        if (!pendingRequest) {
            LatLng target = cameraPosition.target;
            // 相对于上次响应的位置变动超过一定范围，重新搜索店铺
            if (isOutsideSearchRadius(target) || (int) cameraPosition.zoom != lastZoom) {
                Bundle args = new Bundle();
                int searchRadius = getSearchRadius(mapView);
                args.putInt("distance", searchRadius);
                args.putInt("lat", (int) (target.latitude * 1e6));
                args.putInt("lon", (int) (target.longitude * 1e6));
                // Below the map's maximum zoom, aggregated points are asked for. At the maximum
                // zoom the flag is false.
                args.putBoolean("aggregate",
                        cameraPosition.zoom < mapView.getMap().getMaxZoomLevel());
                getSupportLoaderManager().restartLoader(
                        poiLoaderCallbacks.hashCode(), args, poiLoaderCallbacks);
                lastCameraTarget = target;
            }
        }

        // This is updated on every stop, even without a search, so the zoom is compared with the
        // last camera stop and not with the last search.
        lastZoom = (int) cameraPosition.zoom;
    }

    /**
     * Keeps the points strictly closer than the search radius to the current camera target, and
     * returns an empty list for a null input. The camera target is read again for each point.
     */
    public static List<MallAggregatePoi> filterWithinRadius(List<MallAggregatePoi> poiList,
                                                      MapView mapView) {
        int searchRadius = getSearchRadius(mapView);
        List<MallAggregatePoi> filteredList = new ArrayList<MallAggregatePoi>();
        if (poiList != null) {
            for (MallAggregatePoi poi : poiList) {
                Location poiLocation = newLocation(poi.getLatitude(), poi.getLongitude());
                LatLng cameraPoi = mapView.getMap().getCameraPosition().target;
                Location cameraLocation = newLocation(cameraPoi.latitude, cameraPoi.longitude);
                int distance = (int) calculateDistance(cameraLocation, poiLocation);
                if (distance < searchRadius) {
                    filteredList.add(poi);
                }
            }
        }
        return filteredList;
    }

    public static Location newLocation(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Same result as Math.toRadians: for example, 180 degrees gives π.
     */
    private static double toRadians(final double degrees) {
        return degrees * Math.PI / 180;
    }

    // Haversine distance in meters, truncated to whole meters
    public static double calculateDistance(Location locationA, Location locationB) {
        // The equatorial radius of the WGS 84 ellipsoid, in meters.
        double radiusOfEarthInMeters = 6378137;
        double latRadiusA = toRadians(locationA.getLatitude());
        double latRadiusB = toRadians(locationB.getLatitude());

        double deltaLatRadius = latRadiusA - latRadiusB;
        double deltaLongRadius = toRadians(locationA.getLongitude()) -
                toRadians(locationB.getLongitude());

        // The haversine term. c is then the central angle in radians, and c times the radius is
        // the arc length.
        double a = Math.pow(Math.sin(deltaLatRadius / 2), 2) +
                Math.cos(latRadiusA) * Math.cos(latRadiusB) *
                        Math.pow(Math.sin(deltaLongRadius / 2), 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double d = c * radiusOfEarthInMeters;
        // Long division drops the fraction. For example, d = 1234.56789 gives 12345679 / 10000 =
        // 1234.
        long totalDis = Math.round(d * 10000) / 10000;
        return totalDis;
    }
}
