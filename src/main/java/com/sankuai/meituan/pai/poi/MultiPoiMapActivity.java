/*
 * Shows nearby POIs as map markers and reloads them as the user pans or zooms. The starting camera
 * comes from the device location on first launch, or from saved state afterwards. `onMapLoaded`
 * performs the first search. After that, each camera stop goes through `scheduleCameraSearch`,
 * then `MapHandler` after a 500 ms delay, then `onCameraMoved`, which calls `loadPois` only when
 * the move or zoom is large enough. `NearbyPoiApi` results reach `showPois`, which replaces every
 * marker. `lastCameraPosition` and `searchDistance` are the shared state and are kept across
 * recreation. Tapping a POI marker opens its info window, and tapping the window opens
 * `PoiTypeActivity` for that POI.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseMapActivity;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.api.NearbyPoiApi;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/*
* 地理位置标记地图
* */
public class MultiPoiMapActivity extends BaseMapActivity {

    /**
     * Cleared together with the map markers each time a new result is shown.
     */
    private List<Object> markers = new LinkedList<Object>();
    private List<LatLng> points = new LinkedList<LatLng>();
    /**
     * Camera position of the last search issued; `onCameraMoved` measures new positions against
     * it, and a null value blocks camera-driven searches.
     */
    private CameraPosition lastCameraPosition;

    private MapHandler handler = new MapHandler(this);
    /**
     * Search radius sent to `NearbyPoiApi`; it starts at 1000 and is recomputed as half the
     * visible distance before each scheduled search.
     */
    private int searchDistance = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInfoWindowEnabled(true);

        if (savedInstanceState == null) {
            // On a fresh start, only the target is set from the device's current fix; the
            // saved-state branch restores both values written in `onSaveInstanceState`.
            Location location = RealTimeLocation.getInstance(this).getLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            lastCameraPosition = new CameraPosition.Builder().target(latLng).build();
        } else {
            lastCameraPosition = savedInstanceState.getParcelable("mLastCameraPosition");
            searchDistance = savedInstanceState.getInt("mSearchDistance", 1000);
        }

        setTitle("门店地图");
    }

    @Override
    protected void onMapLoaded() {
        super.onMapLoaded();

        // The first search uses the same point for both ends of the request.
        LatLng latLng = lastCameraPosition.target;
        setInfoWindowVisible(false);
        loadPois(latLng, latLng);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mLastCameraPosition", lastCameraPosition);
        outState.putInt("mSearchDistance", searchDistance);

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // Searches triggered by the camera start only once a baseline position exists.
        if (lastCameraPosition != null) {
            scheduleCameraSearch(cameraPosition);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getObject();
        // Only markers whose attached object is a `TaskPoi` get the info window and a redrawn
        // icon; other markers fall straight through to the base handling.
        if (object instanceof TaskPoi) {
            TaskPoi poi = (TaskPoi) object;
            showPoiInfo(poi);
            setInfoWindowVisible(true);

            View poiView = new View(this);
            // The tapped marker's icon is rebuilt from a View whose background is the drawable
            // `getMarkerDrawable` returns for this POI with the flag true.
            poiView.setBackgroundResource(getMarkerDrawable(poi, true));
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(poiView);
            marker.setIcon(icon);
        }
        return super.onMarkerClick(marker);
    }

    @Override
    public void onMapClick(LatLng point) {
        super.onMapClick(point);
        setInfoWindowVisible(false);
    }

    @Override
    protected void onInfoWindowClick(View infoWindowView) {
        super.onInfoWindowClick(infoWindowView);
        // The info window view carries its POI as the view tag; any other tag is ignored.
        Object object = infoWindowView.getTag();
        if (object instanceof TaskPoi) {
            TaskPoi poi = (TaskPoi) object;
            Intent intent = new Intent(this, PoiTypeActivity.class);
            intent.putExtra("extra_poi", poi);
            startActivity(intent);
        }
    }

    @Override
    protected void onLocationButtonClick() {
        super.onLocationButtonClick();
        // The request runs from the current camera center to the device location.
        LatLng from = getCameraPosition().target;

        Location location = RealTimeLocation.getInstance(this).getLocation();
        LatLng to = new LatLng(location.getLatitude(), location.getLongitude());
        loadPois(from, to);
    }

    protected void loadPois(LatLng from, LatLng to) {
        setLoading(true);

        // Aggregate mode requests aggregated results; otherwise all POIs are asked for.
        boolean loadAll = !isAggregateMode();
        NearbyPoiApi.searchNearby(this, searchDistance, loadAll,
                from.latitude, from.longitude, to.latitude, to.longitude,
                new ResultCallback<List<AggregatePoi>>() {
                    @Override
                    public void onSuccess(List<AggregatePoi> aggregatePois) {
                        setLoading(false);
                        showPois(aggregatePois);
                    }

                    @Override
                    public void onFailure() {
                        // Both outcomes clear the loading state, so a failed request never leaves
                        // the spinner running.
                        setLoading(false);
                        Toast.makeText(MultiPoiMapActivity.this, getString(R.string.map_poi_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void showPois(List<AggregatePoi> pois) {
        // A null list is reported as an error and leaves the old markers in place. An empty list
        // still clears the map, redraws the device marker and shows the "none" toast.
        if (pois == null) {
            Toast.makeText(this, getString(R.string.map_poi_error), Toast.LENGTH_SHORT).show();
        } else {
            clearMarkers();
            points.clear();
            markers.clear();

            Location location = RealTimeLocation.getInstance(this).getLocation();
            addLocationMarker(location);

            if (pois.isEmpty()) {
                Toast.makeText(this, getString(R.string.map_poi_none), Toast.LENGTH_SHORT).show();
            } else {
                for (AggregatePoi poi : pois) {
                    addPoiMarker(poi);
                }
            }
        }
    }

    // Debounces camera changes: only the last position within 500 ms triggers a search.
    private void scheduleCameraSearch(CameraPosition cameraPosition) {
        // The cast applies before the division. Example: a visible distance of 3001.7 becomes
        // 3001, then 3001 / 2 = 1500.
        searchDistance = (int) getVisibleDistance() / 2;
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        Bundle bundle = new Bundle();
        // The camera position travels inside the message, and `MapHandler` reads it back under the
        // same key.
        bundle.putParcelable("CameraPosition", cameraPosition);
        message.setData(bundle);
        handler.sendMessageDelayed(message, 500);
    }

    private void onCameraMoved(CameraPosition cameraPosition) {
        if (this.lastCameraPosition == null || cameraPosition == null) {
            return;
        }
        Location location = RealTimeLocation.getInstance(this).getLocation();
        LatLng from = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng to1 = this.lastCameraPosition.target;
        LatLng to2 = cameraPosition.target;

        // Straight-line distance in meters between the last searched center and the new one.
        float d = AMapUtils.calculateLineDistance(to1, to2);

        // Integer division: with `searchDistance` 1500, the threshold is 750, so an 800 m pan
        // searches and a 600 m pan does not. A zoom change larger than 0.1 also triggers a search.
        boolean isDistanceLong = d > searchDistance / 2;
        boolean isZoomChanged = Math.abs(this.lastCameraPosition.zoom - cameraPosition.zoom) > 0.1f;
        if (isDistanceLong || isZoomChanged) {
            // Here the new center is the first point and the device location the second, the
            // reverse of `onLocationButtonClick`.
            loadPois(to2, from);
            // The baseline moves only when a search fires, so several small pans add up until
            // together they cross the threshold.
            this.lastCameraPosition = cameraPosition;
        }
    }

    /**
     * Holds the activity only weakly, so a delayed message does not keep it alive; once the
     * activity has been collected, the message is ignored.
     */
    private static class MapHandler extends Handler {

        private WeakReference<MultiPoiMapActivity> activityRef;

        public MapHandler(MultiPoiMapActivity activity) {
            this.activityRef = new WeakReference<MultiPoiMapActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MultiPoiMapActivity activity = activityRef.get();
                    if (activity != null) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            activity.onCameraMoved((CameraPosition) data.getParcelable("CameraPosition"));
                        }
                    }
                    break;
            }
        }

    }


}
