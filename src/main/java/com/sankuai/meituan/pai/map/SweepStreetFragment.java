/*
 * Drives a map screen that loads street tasks around the camera and lets the user pick one by
 * tapping a route line or a marker. Map loading, larger camera moves, the refresh button, resumes
 * after a task was sent or cancelled, and scheduleRefresh all call scheduleMapUpdate from the base
 * class. requestStreetMaps builds the server query from the map center, the user's location and
 * the zoom, and streetMapHandler merges the answer into streetList or clears the map. The fragment
 * forwards its lifecycle calls to the map view, and two WhiteBoard subscriptions set skipRedraw so
 * that the next onResume redraws from scratch. A bottom sheet offers three navigation buttons
 * aimed at the nearest point of the chosen task.
 */
package com.sankuai.meituan.pai.map;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.StreetmapBin;
import com.sankuai.meituan.pai.base.widget.CommonPopupWindow;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.StreetMap;
import com.sankuai.meituan.pai.model.StreetMapRes;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MapUtil;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

public class SweepStreetFragment extends SweepBaseFragment implements View.OnClickListener, MTMap.InfoWindowAdapter, MTMap.OnCameraChangeListener, MTMap.OnMapClickListener, MTMap.OnMapLoadedListener, MTMap.OnMarkerClickListener {
    private View rootView;
    /**
     * Both subscriptions are kept so they can be released in onDestroy, and also before
     * resubscribing when the view is created again.
     */
    private Subscription sendTaskSubScription;
    private Subscription cancelTaskSubscription;

    /**
     * A failure wipes both the overlays drawn on the map and the base class state through
     * clearAll, so tasks from an earlier area are not left on screen.
     */
    private ModelRequestHandler<StreetMapRes> streetMapHandler = new ModelRequestHandler<StreetMapRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg msg) {
            mapView.getMap().clear();
            clearAll();
        }

        @Override
        public void onRequestFinish(MApiRequest request, StreetMapRes response) {
            handleStreetMaps(request, response);
        }

        public void handleStreetMaps(MApiRequest request, StreetMapRes response) {
            // Only code 0 with a non-empty array is merged into streetList. An empty array
            // or any other code clears everything, the same as a failure.
            if (response != null && response.code == 0) {
                if (response.data != null && response.data.length > 0) {
                    updateStreetList(streetList, prepareStreetMaps(response.data));
                } else {
                    mapView.getMap().clear();
                    clearAll();
                }
            } else {
                mapView.getMap().clear();
                clearAll();
            }
        }
    };

    /**
     * The camera target and zoom are read when the runnable runs, not when it is posted, so a
     * delayed refresh uses wherever the map is at that moment.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleMapUpdate(mapView.getMap().getCameraPosition().target, mapView.getMap().getCameraPosition().zoom);
        }
    };

    /**
     * Turns each relative remaining time in seconds into an absolute deadline in milliseconds,
     * e.g. bookingTimeRemain 90 read at time T gives T + 90000. The array elements themselves are
     * changed, and the list holds those same objects.
     */
    private ArrayList<StreetMap> prepareStreetMaps(StreetMap[] data) {
        ArrayList<StreetMap> newList = new ArrayList<StreetMap>();
        for (int i = 0; i < data.length; i++) {
            data[i].expiredTime = System.currentTimeMillis() + 1000 * data[i].bookingTimeRemain;
            newList.add(data[i]);
        }
        return newList;

    }

    /**
     * Must run after onCreateView has set mapView; it registers this fragment as the camera, load,
     * marker and map-click listener.
     */
    private void initMap() {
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

    @Nullable
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onMapLoaded() {

        Location location = RealTimeLocation.getInstance(getContext()).getLocation();

        scheduleMapUpdate(new LatLng(location.getLatitude(), location.getLongitude()),mapView.getMap().getZoomLevel());

        handler2.postDelayed(locationRunnable, 1000L);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mapView != null) {
            updateArrowsForZoom(cameraPosition.zoom);
        }
    }

    /**
     * Linear search of titleMarkers for the marker whose attached StreetMap has this taskId;
     * markers without data are skipped, and null comes back when none match.
     */
    private Marker showArrowsEvery(int taskId) {
        for (int len = titleMarkers.size(), i = 0; i < len; i++) {
            Marker marker = titleMarkers.get(i);
            StreetMap streetMap = (StreetMap) marker.getObject();
            if (streetMap != null) {
                if (taskId == streetMap.taskId) {
                    return marker;
                }
            }
        }
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // select the first route that has a segment within 8 of the tapped point
        if (routePolylines != null && routePolylines.size() > 0) {
            StreetMap currentMap = null;
            for (MyPolyline polyline : routePolylines.values()) {
                currentMap = (StreetMap) polyline.data;
                int len = currentMap.points.length;
                boolean isLine = false;
                // Each pair of neighbouring points forms one segment, so a route with fewer than
                // two points can never match.
                for (int i = 0; i < len - 1; i++) {
                    // Both the latitude and the longitude strings are parsed through
                    // StringUtils.getLitude.
                    LatLng latLng1 = new LatLng(StringUtils.getLitude(currentMap.points[i].lat), StringUtils.getLitude(currentMap.points[i].lng));
                    LatLng latLng2 = new LatLng(StringUtils.getLitude(currentMap.points[i+1].lat), StringUtils.getLitude(currentMap.points[i+1].lng));
                    if(MapUtil.ifAcuteAngle(latLng1,latLng2,latLng)) {
                        if (MapUtil.getH(latLng1,latLng2,latLng) < 8) {
                            isLine = true;
                            break;
                        }
                    }
                }
                if (isLine) {
                    break;
                } else {
                    // Reset because currentMap is reassigned on every pass; without it the last
                    // route checked would be selected even when no route matched.
                    currentMap = null;
                }
            }
            if (currentMap != null) {
                // The title marker passed along may be null when no entry in titleMarkers carries
                // this taskId.
                selectStreetMap(currentMap, showArrowsEvery(currentMap.taskId));
                return;
            }
        }
    }

    @Nullable
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Small camera changes are ignored. Data reloads only when the target is more than 500
        // from currentLatLng or cameraPosition.zoom differs from currentAccuracy by more than 0.5.
        if (MapUtils.calculateDistance(cameraPosition.target, currentLatLng) > 500 || Math.abs(currentAccuracy - cameraPosition.zoom) > 0.5f) {
            scheduleMapUpdate(cameraPosition.target,cameraPosition.zoom);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Type 1 moves the camera to the marker, one zoom level closer. Type 0 selects the route. Other
        // types and markers without data do nothing.
        StreetMap streetMap = (StreetMap) marker.getObject();
        if (streetMap != null && streetMap.type == 1) {
            moveCameraDelayed(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    marker.getPosition(), mapView.getMap().getZoomLevel() + 1f, 0.0f, 0.0f)), true);
        } else if (streetMap != null && streetMap.type == 0) {
            selectStreetMap(streetMap, marker);
        }
        return false;
    }

    /**
     * removeCard runs first, so any open card closes even when the request is then skipped for a
     * detached fragment, a missing map view or an unknown center.
     */
    public void requestStreetMaps() {
        removeCard();
        if (this == null || isDetached() || mapView == null) {
            return;
        }
        LatLng centerLatLng = mapView.getMap().getCenter();
        if (centerLatLng == null) {
            return;
        }
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        int radius = (int) getSearchRadius()/4;
        StreetmapBin bin = new StreetmapBin();
        // Coordinates are sent as integer micro-degrees, e.g. latitude 31.230416 becomes 31230416.
        bin.lng = (int) (centerLatLng.longitude * 1E6);
        bin.lat = (int) (centerLatLng.latitude * 1E6);
        bin.userlat = (int) (location.getLatitude() * 1E6);
        bin.userlng = (int) (location.getLongitude() * 1E6);
        bin.radius = radius;
        // Asks for one zoom level below the camera, truncated, e.g. camera zoom 15.6 is sent as
        // 14; a result below 0 is raised to 0.
        int zoom = (int) (mapView.getMap().getCameraPosition().zoom - 1);
        bin.zoom = zoom < 0 ? 0 : zoom;
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), streetMapHandler);
    }

    /**
     * Detaches cardView only while it has a parent, and expects that parent to be a
     * RelativeLayout.
     */
    public void removeTipView() {
        if (cardView != null && cardView.getParent() != null) {
            RelativeLayout mapFragRoot = (RelativeLayout) cardView.getParent();
            mapFragRoot.removeView(cardView);
        }
    }

    /**
     * Does nothing before the map view exists. Each call posts one more run; earlier runs still
     * pending are not removed.
     */
    public void scheduleRefresh() {
        if (mapView != null) {
            handler2.postDelayed(refreshRunnable, 500L);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMap();
        mapHandler = new MapHandler(this);
        moveToCurrentLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sweep_refresh_iv:
                scheduleMapUpdate(mapView.getMap().getCameraPosition().target,mapView.getMap().getCameraPosition().zoom);
                break;
            case R.id.sweep_loc_iv:
                moveToCurrentLocation();
                break;
            case R.id.map_large_iv_rl:
                moveCameraDelayed(CameraUpdateFactory.zoomIn(), true);
                break;
            case R.id.map_small_iv_rl:
                moveCameraDelayed(CameraUpdateFactory.zoomOut(), true);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sweep_street, container, false);
        mapView = (MapView) rootView.findViewById(R.id.sweep_map_view);
        ImageView refreshIv = (ImageView) rootView.findViewById(R.id.sweep_refresh_iv);
        ImageView locIv = (ImageView) rootView.findViewById(R.id.sweep_loc_iv);
        RelativeLayout largeIvLl = (RelativeLayout) rootView.findViewById(R.id.map_large_iv_rl);
        RelativeLayout smallIvLl = (RelativeLayout) rootView.findViewById(R.id.map_small_iv_rl);
        this.container = (RelativeLayout) rootView.findViewById(R.id.sweep_street_rl);
        mapView.onCreate(savedInstanceState);

        refreshIv.setOnClickListener(this);
        locIv.setOnClickListener(this);
        largeIvLl.setOnClickListener(this);
        smallIvLl.setOnClickListener(this);
        if (sendTaskSubScription != null && !sendTaskSubScription.isUnsubscribed()) {
            sendTaskSubScription.unsubscribe();
        }
        if (cancelTaskSubscription != null && !cancelTaskSubscription.isUnsubscribed()) {
            cancelTaskSubscription.unsubscribe();
        }
        sendTaskSubScription = WhiteBoard.getInstance().getObservable("MES_SEND_DELETETASK").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only an Integer payload marks the map for a full redraw; any other payload is
                // ignored.
                if (o instanceof Integer) {
                    skipRedraw = true;
                }
            }
        });
        cancelTaskSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_CANCELTASK").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof Integer) {
                    skipRedraw = true;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
            handler2.removeCallbacks(locationRunnable);
            handler2.removeCallbacks(refreshRunnable);
            mapHandler.removeMessages(2);
        } catch (Error e) {
            // errors raised while tearing down the map are ignored
        }
        if (sendTaskSubScription != null && !sendTaskSubScription.isUnsubscribed()) {
            sendTaskSubScription.unsubscribe();
        }
        if (cancelTaskSubscription != null && !cancelTaskSubscription.isUnsubscribed()) {
            cancelTaskSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipRedraw) {
            if (mapView != null) {
                removeTipView();
                mapView.getMap().clear();
                clearAll();
                scheduleMapUpdate(mapView.getMap().getCameraPosition().target,mapView.getMap().getCameraPosition().zoom);
            }
        }
        mapView.onResume();
        // A navigation fragment still showing on return is removed.
        if (daohangFragment != null && daohangFragment.isVisible()) {
            FragmentUtils.removeFragment(daohangFragment);
        }
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");  //设置渠道
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_l5xkzbqu");  //重新绑定页面页面id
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
        mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sweepState=mapView.getLeft();
                sweepIndex=mapView.getTop();
                offsetX=mapView.getWidth();
                offsetY=mapView.getHeight();
                mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds a full-width sheet 160 dp tall and stores it in popupWindow; this method does not
     * show it. The buttons read the chosen StreetMap from the content view's tag.
     */
    public void showNavigationSheet() {
        final int height = DipAndPxUtils.dip2px(getActivity(), 160);

        popupWindow = new CommonPopupWindow(getActivity(), R.layout.map_navagation_sheet,
                ViewGroup.LayoutParams.MATCH_PARENT, height) {
            @Override
            protected void initView() {
                View inflateView = getContentView();
                leftButton = (Button) inflateView.findViewById(R.id.baidu_btn);
                rightButton = (Button) inflateView.findViewById(R.id.gaode_btn);
                middleButton = (Button) inflateView.findViewById(R.id.tencent_btn);
                extraButton = (Button) inflateView.findViewById(R.id.cancel_btn);
            }

            @Override
            protected void initListeners() {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no StreetMap tagged on the content view the click does nothing.
                        StreetMap data = (StreetMap) popupWindow.getContentView().getTag();
                        if (data != null) {
                            LatLng gaoDeLatLng = getNearestLatLng(data);
                            // Only this button converts the nearest point with
                            // MapUtil.gaoDeToBaidu before navigating; the other two pass the point
                            // unchanged.
                            LatLng latLng = MapUtil.gaoDeToBaidu(gaoDeLatLng.latitude, gaoDeLatLng.longitude);
                            navigateBaidu(latLng.latitude, latLng.longitude);
                        }
                    }
                });

                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StreetMap data = (StreetMap) popupWindow.getContentView().getTag();
                        if (data != null) {
                            LatLng gaoDeLatLng = getNearestLatLng(data);
                            navigateAmap(gaoDeLatLng.latitude, gaoDeLatLng.longitude);
                        }
                    }
                });

                middleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StreetMap data = (StreetMap) popupWindow.getContentView().getTag();
                        if (data != null) {
                            LatLng gaoDeLatLng = getNearestLatLng(data);
                            navigateQQ(gaoDeLatLng.latitude, gaoDeLatLng.longitude);
                        }
                    }
                });

                extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // On dismissal the window is set back to full opacity and its dim flag is cleared.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getActivity().getWindow().setAttributes(lp);
                    }
                });
            }
        };

    }
}
