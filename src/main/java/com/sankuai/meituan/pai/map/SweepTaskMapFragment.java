/*
 * Shows one sweep task on a map. onCreate reads the task id from the arguments, onCreateView
 * creates mapView, and onActivityCreated configures the map and registers this fragment as its
 * listener. Only when onMapLoaded fires is the task detail requested. A successful response is
 * handed to drawDirectionArrows, drawRoute and addPriceMarker, and then one black dot is added for
 * each locally stored street of the same task. The lifecycle callbacks pass each event on to
 * mapView, and camera moves pass the zoom level to updateArrowsForZoom.
 */
package com.sankuai.meituan.pai.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.StreettaskdetailBin;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.StreetTaskRes;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SweepTaskMapFragment extends SweepBaseFragment implements View.OnClickListener, MTMap
        .InfoWindowAdapter, MTMap.OnCameraChangeListener, MTMap.OnMapClickListener, MTMap
        .OnMapLoadedListener, MTMap.OnMarkerClickListener {
    private View rootView;
    /**
     * Read once in onCreate and then used by the detail request, the stored-street query and the
     * polyline. It is 0 when the arguments have no "taskId" key.
     */
    private int taskId;

    /**
     * Dereferences mapView, so it must run after onCreateView has assigned it. The map shows no
     * location layer, zoom controls, tilt or rotation, but it keeps the scale bar. The casts only
     * pick which interface overload to register this fragment under.
     */
    private void initMapSettings() {
        mapView.getMap().setMyLocationEnabled(false);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mapView.getMap().getUiSettings().setScaleControlsEnabled(true);
        mapView.getMap().getUiSettings().setLogoPosition(1);
        mapView.getMap().setOnCameraChangeListener((MTMap.OnCameraChangeListener) this);
        mapView.getMap().setOnMapLoadedListener((MTMap.OnMapLoadedListener) this);
        mapView.getMap().setOnMarkerClickListener((MTMap.OnMarkerClickListener) this);
        mapView.getMap().setOnMapClickListener((MTMap.OnMapClickListener) this);

    }

    /**
     * Adds one marker per stored street of this task, using its lat and lng unchanged. An empty
     * query result adds nothing. Because this is called only from a successful detail response,
     * the dots appear after the route has been drawn.
     */
    private void drawLoveMarkers() {
        List<SweetStreet> list = SweetStreetOperate.queryLove(taskId);
        for (int i = 0; i < list.size(); i++) {
            SweetStreet sweetStreet = list.get(i);
            addMarker(sweetStreet.getLat(), sweetStreet.getLng());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mapView exists by now. The listeners are registered before
        // moveToCurrentLocation moves the camera.
        initMapSettings();
        moveToCurrentLocation();
    }

    @Override
    public void onClick(final View v) {
        v.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been given an arguments Bundle, because getArguments() is
        // dereferenced directly.
        taskId = getArguments().getInt("taskId", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sweet_task, container, false);
        mapView = (MapView) rootView.findViewById(R.id.sweep_map_view);
        // Passes the saved state to the map view as it is created, before any of the later
        // lifecycle calls forward to it.
        mapView.onCreate(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
            // locationRunnable is posted in onMapLoaded(), so it is removed here to stop it running after
            // the fragment is gone.
            handler2.removeCallbacks(locationRunnable);
        } catch (Error e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This method and the lifecycle methods below each forward to the MapView method of the
        // same name after the super call, so the map view pauses, resumes, saves state and stops
        // together with the fragment.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        return null;
    }

    @Override
    public void onCameraChange(com.sankuai.meituan.mapsdk.maps.model.CameraPosition
                          cameraPosition) {
        // Called for every camera change, not only for finished ones, so the arrows are rescaled
        // continuously while the map is zooming.
        if (mapView != null) {
            updateArrowsForZoom(cameraPosition.zoom);
        }

    }

    @Override
    public void onCameraChangeFinish(com.sankuai.meituan.mapsdk.maps.model.CameraPosition
                          cameraPosition) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {
        // Waits one second before running locationRunnable. onDestroy removes it again, so it
        // cannot run once the fragment is gone.
        handler2.postDelayed(locationRunnable, 1000);
        animateToCurrentLocation();
        //路面标记、路线
        showArrowsEvery(taskId);

    }

    @Override
    public void onMapClick(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {

    }

    /**
     * Caching is disabled, so every call fetches fresh task detail. The drawing uses the taskId
     * field rather than this parameter for the stored streets and the polyline key. A failed
     * request is ignored, and the map is left without a route.
     */
    public void showArrowsEvery(final int taskId) {
        StreettaskdetailBin reward = new StreettaskdetailBin();
        reward.taskid = taskId;
        reward.cacheType = CacheType.DISABLED;
        sendRequest(reward.getRequest(), new ModelRequestHandler<StreetTaskRes>() {
                    @Override
                    public void onRequestFailed(MApiRequest<StreetTaskRes> mApiRequest, SimpleMsg
                            simpleMsg) {
                    }

                    @Override
                    public void onRequestFinish(MApiRequest<StreetTaskRes> mApiRequest, StreetTaskRes
                            result) {

                        // Draws anything only when the response is non-null, has code 0 and
                        // carries data. Any other response draws nothing.
                        if (result != null && result
                                .code == 0 && result.data != null) {

                            drawDirectionArrows(result.data.directions);
                            // points must be non-null, because both drawRoute and the length check
                            // below read it.
                            final RoadCoordinate[] roadCoordinates = result.data.points;
                            //获取路线坐标值
                            drawRoute(roadCoordinates);

                            //路线中间放置点
                            if (roadCoordinates.length > 0) {
                                // Integer division picks the middle point. For example, 5 points
                                // give index 2, which is the exact centre. 4 points also give
                                // index 2, the later of the two middle points, and 1 point gives
                                // index 0.
                                int index = roadCoordinates.length / 2;
                                addPriceMarker(roadCoordinates[index].lat, roadCoordinates[index]
                                        .lng, result.data.totalPrice);
                            }
                            drawLoveMarkers();

                        }
                    }
                }
        );
    }

    /**
     * Expects coordinates already in degrees. A fresh black-dot view is inflated for each marker
     * and turned into its icon bitmap.
     */
    public void addMarker(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        ImageView sweetTaskView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout
                .view_piont_black, null);

        //创建一个覆盖物
        MarkerOptions markerOptions = new MarkerOptions()
                .setPosition(latLng)
                .setIcon(BitmapDescriptorFactory.fromView(sweetTaskView));
        mapView.getMap().addMarker(markerOptions);
    }

    public void addCoordinateMarker(int lat, int lng) {
        // Unlike addMarker, this takes integer coordinates and converts each one through
        // StringUtils.getLitude before placing the marker.
        LatLng latLng = new LatLng(StringUtils.getLitude(lat), StringUtils.getLitude(lng));
        ImageView sweetTaskView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout
                .view_piont_black, null);
        //创建一个覆盖物
        MarkerOptions markerOptions = new MarkerOptions()
                .setPosition(latLng)
                .setIcon(BitmapDescriptorFactory.fromView(sweetTaskView));
        mapView.getMap().addMarker(markerOptions);

    }

    /**
     * Null entries are skipped, so the polyline can have fewer points than the array. An empty
     * array still calls addPolyline, with an empty list.
     */
    public void drawRoute(RoadCoordinate[] roadCoordinate) {
        List<LatLng> coordinates = new ArrayList<>();
        for (int i = 0; i < roadCoordinate.length; i++) {
            RoadCoordinate dot = roadCoordinate[i];
            if (dot != null) {
                coordinates.add(new com.sankuai.meituan.mapsdk.maps.model.LatLng(StringUtils
                        .getLitude(dot.lat), StringUtils.getLitude(dot.lng)));
            }
        }
        // The polyline is keyed by the taskId field.
        addPolyline(taskId, coordinates);
    }

}
