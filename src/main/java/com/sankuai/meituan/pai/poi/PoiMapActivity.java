/*
 * Shows points of interest on a map, either one point passed in as JSON under the "poi" extra or
 * clustered and single points that are reloaded as the camera moves. onCameraChangeFinish triggers
 * a reload when the center moves past the cluster radius or the whole-number zoom changes, and
 * restarts a loader with a search distance, micro-degree coordinates and an aggregate flag. Each
 * marker carries its AggregatePoi as a JSON snippet, which the click, info-window and refresh code
 * parse back. Tapping a single point's info window opens StepsActivity once the user is logged in.
 * The callbacks that loadPois and loadPoiDetail register are created in onStart and dropped in
 * onStop.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.GsonHelper;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.common.config.MapConfig;
import com.sankuai.meituan.pai.common.view.MTMapView;
import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.model.GsonProvider2;
import com.sankuai.meituan.pai.steps.StepsActivity;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PoiMapActivity extends com.sankuai.meituan.pai.common.view.MapBaseActivity
        implements View.OnClickListener {

    /**
     * Created in onStart and set to null in onStop; loadPois registers whatever value it holds at
     * call time.
     */
    PoiUpdateListener aggregateCallback;

    /**
     * 地图上显示的点
     */
    ArrayList<AggregatePoi> aggregatePois = new ArrayList<AggregatePoi>();

    /**
     * Registered by loadPoiDetail; it has the same onStart/onStop lifetime as aggregateCallback.
     */
    PoiUpdateListener poiCallback;

    // 从其他Activity进入，仅显示某个特定Poi
    boolean singlePoiMode = false;

    // 选中项（显示info窗）
    private Marker selectedMarker;

    // 上次查询中心
    private LatLng lastQueryCenter = new LatLng(0, 0);

    // 上次地图缩放级别
    int lastZoom = 0;

    @InjectView(R.id.loading)
    View loadingView;

    /**
     * Its hashCode doubles as the loader id, so each restartLoader call replaces the same loader
     * and does not add a new one.
     */
    private LoaderManager.LoaderCallbacks<List<AggregatePoi>> loaderCallbacks = new PoiLoaderCallbacks(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the bundle has no "zoom" key, getInt returns 0, the same value as a fresh start.
        if (savedInstanceState != null) {
            lastZoom = savedInstanceState.getInt("zoom");
        }

        setContentView(R.layout.poi_map);
        setTitle("商家地图");

        mapView = (MTMapView) findViewById(R.id.map);

        final Intent intent = getIntent();
        if (intent.hasExtra("poi")) {
            final ShowPoi poi = GsonHelper.gson.fromJson(intent.getStringExtra("poi"), ShowPoi.class);
            aggregatePois.add(toAggregatePoi(poi));
            // Single mode turns off the camera-driven reloads in onCameraChangeFinish, so only
            // this one point is kept.
            singlePoiMode = true;
        }

        initMap(savedInstanceState);

        // 友盟推送统计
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
     * Type 1 marks a single point, which gets a pin icon and an info window instead of the cluster
     * view; an id outside int range wraps when cast.
     */
    private static AggregatePoi toAggregatePoi(ShowPoi showPoi) {
        final AggregatePoi poi = new AggregatePoi();
        poi.setLatitude(showPoi.getLat());
        poi.setLongitude(showPoi.getLng());
        poi.setAddress(showPoi.getRemark());
        poi.setId((int) showPoi.getId());
        poi.setPointName(showPoi.getName());
        poi.setType(1);
        poi.setPrice(showPoi.getPaiIncome());
        poi.setNotFoundPrice(showPoi.getPaiNotFound());
        poi.setPhoneOptional(showPoi.isPhoneOptional());
        poi.setFrontPrice(showPoi.getFrontPrice());
        poi.setPhonePrice(showPoi.getPhonePrice());
        return poi;
    }

    /**
     * Maps back the same fields toAggregatePoi fills; the type is not carried over because ShowPoi
     * is only built for type-1 points.
     */
    private static ShowPoi toShowPoi(AggregatePoi poi) {
        final ShowPoi showPoi = new ShowPoi();
        showPoi.setId(poi.getId());
        showPoi.setLat(poi.getLatitude());
        showPoi.setLng(poi.getLongitude());
        showPoi.setName(poi.getPointName());
        showPoi.setRemark(poi.getAddress());
        showPoi.setPaiIncome(poi.getPrice());
        showPoi.setPaiNotFound(poi.getNotFoundPrice());
        showPoi.setPhoneOptional(poi.isPhoneOptional());
        showPoi.setFrontPrice(poi.getFrontPrice());
        showPoi.setPhonePrice(poi.getPhonePrice());
        return showPoi;
    }

    @Override
    protected void onStart() {
        super.onStart();

        aggregateCallback = new AggregateCallback(this);
        poiCallback = new PoiCallback(this);

        loadPois();
    }

    @Override
    protected void onStop() {
        super.onStop();

        aggregateCallback = null;
        poiCallback = null;
    }

    @Override
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    final void clearMap() {
        // Removes every marker from the map, so any Marker object held before this call,
        // selectedMarker included, is stale afterwards.
        mapView.getMap().clear();
        onMapCleared();
    }

    /**
     * Adds a marker for each POI in aggregatePois without clearing first. It then looks for the
     * previously selected POI among them by parsing the old marker's snippet and comparing with
     * AggregatePoi.equals. The first match gets its info window reopened and becomes the new
     * selectedMarker; with no match, the selection becomes null.
     */
    final void refreshMarkers() {
        boolean selectedShown = false;
        Marker selected = null;
        for (AggregatePoi poi : aggregatePois) {
            final Marker marker = mapView.getMap().addMarker(createMarkerOptions(poi));
            // Once a match is found, the remaining markers skip the JSON parse.
            if (!selectedShown && selectedMarker != null) {
                final AggregatePoi p = GsonProvider2.getInstance().getGson()
                        .fromJson(selectedMarker.getSnippet(), AggregatePoi.class);
                if (poi.equals(p)) {
                    selected = marker;
                    selectedShown = true;
                    marker.showInfoWindow();
                }
            }
        }
        selectedMarker = selected;
    }

    /**
     * 获取聚合半径
     */
    public static int getClusterRadius(MapView mapView) {
        // The camera target latitude is divided by 1E6 before its cosine is taken below.
        final double centerLat = mapView.getMap().getCameraPosition().target.latitude / 1E6d;
        final double degreePerPixel = mapView.getMap().getScalePerPixel();
        final float diagonal = FloatMath.sqrt(
                MapConfig.CLUSTER_PIXEL_SIZE * MapConfig.CLUSTER_PIXEL_SIZE
                + MapConfig.CLUSTER_PIXEL_SIZE * MapConfig.CLUSTER_PIXEL_SIZE);
        // 方格大小
        final double clusterRadius = degreePerPixel * MapConfig.CLUSTER_PIXEL_SIZE;
        // The result is cos(latitude) times scale-per-pixel times CLUSTER_PIXEL_SIZE, halved and
        // truncated to int. For example, a scale of 2.0 per pixel with a 100-pixel cell and a
        // cosine near 1 gives 100.
        return (int) (Math.cos(Math.toRadians(centerLat)) * clusterRadius / 2);
    }

    private MarkerOptions createMarkerOptions(AggregatePoi poi) {
        final LayoutInflater inflater = getLayoutInflater();
        final LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
        MarkerOptions options = null;
        // Type 0 is a cluster drawn from an inflated TextView holding the point name. Type 1 is a
        // single point whose icon depends on isPhoneOptional. Any other type leaves options null.
        switch (poi.getType()) {
            case 0:
                // 聚合点，使用原生View
                final TextView view = (TextView) inflater.inflate(R.layout.map_cluster_icon, null);
                view.setText(poi.getPointName());
                options = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .snippet(GsonProvider2.getInstance().getGson().toJson(poi));
                break;
            case 1:
                options = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(poi.isPhoneOptional() ? R.drawable.map_a : R.drawable.map_p))
                        .snippet(GsonProvider2.getInstance().getGson().toJson(poi));
                break;
            default:
                break;
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stored before the type check, so cluster markers also become the selection.
        selectedMarker = marker;

        final AggregatePoi poi = GsonProvider2.getInstance().getGson()
                .fromJson(marker.getSnippet(), AggregatePoi.class);

        float zoom = mapView.getMap().getCameraPosition().zoom;
        // A single point keeps the current zoom and only recenters. A cluster zooms in by one
        // level, capped at the map's maximum, so repeated taps eventually split it.
        if (poi.getType() == 1) {
            // 单个poi，显示info窗
            marker.showInfoWindow();
        } else {
            // 聚合点，未达到最大zoom时放大一级
            if (zoom < mapView.getMap().getMaxZoomLevel()) {
                zoom = zoom + 1;
            }
        }

        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(poi.getLatitude(), poi.getLongitude()), zoom
        ));

        // Returning true tells the map the click is handled, so its default marker behaviour does
        // not also run.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        // The selection is cleared only when its info window is open; a tap with the window closed
        // keeps selectedMarker.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }

    /**
     * 显示单个Poi时的气泡信息显示
     */
    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated for every call and filled from the marker's JSON snippet.
        final View view = getLayoutInflater().inflate(R.layout.map_infowin, null);
        final AggregatePoi poi = GsonProvider2.getInstance().getGson()
                .fromJson(marker.getSnippet(), AggregatePoi.class);
        final TextView nameTextView = (TextView) view.findViewById(R.id.name);
        final TextView addressTextView = (TextView) view.findViewById(R.id.address);
        nameTextView.setText(poi.getPointName());
        addressTextView.setText(poi.getAddress());
        return view;
    }

    /**
     * 点击气泡，启动流程页面
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
        final AggregatePoi poi = GsonProvider2.getInstance().getGson()
                .fromJson(marker.getSnippet(), AggregatePoi.class);
        // Login is checked first, so a logged-out user is sent to LoginActivity even for a
        // cluster. Logged-in taps on clusters do nothing.
        if (!userCenter.isLoggedIn()) {
            final Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        } else if (poi.getType() == 1) {
            final ShowPoi showPoi = toShowPoi(poi);
            startStepsActivity(showPoi);
        }
    }

    private void startStepsActivity(ShowPoi poi) {
        final Intent intent = new Intent(this, StepsActivity.class);
        intent.putExtra("extra_poi", poi);
        // onActivityResult reacts to RESULT_OK without checking this request code.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the OK result on to this activity's caller. Leaving single mode lets the next
            // camera change load nearby points.
            setResult(RESULT_OK);
            // 子页面成功返回，退出单Poi模式并显示加载中
            singlePoiMode = false;
            showLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                loadPois();
                break;
            case R.id.cancel:
                finish();
                break;
            // 地图缩放
            case R.id.zoom_in:
                mapView.getMap().animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoom_out:
                mapView.getMap().animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    /**
     * 当前中心点和上次查询的中心点距离，如果超过聚合半径，则需要刷新
     */
    private boolean isMovedBeyondThreshold(LatLng latLng) {
        final Location current = new Location(LocationManager.GPS_PROVIDER);
        current.setLatitude(latLng.latitude);
        current.setLongitude(latLng.longitude);
        final Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(lastQueryCenter.latitude);
        last.setLongitude(lastQueryCenter.longitude);
        // Location.distanceTo gives metres, truncated to int. Because lastQueryCenter starts at
        // (0,0), the first camera change normally counts as a large move.
        final int distance = (int) last.distanceTo(current);
        final boolean result = distance > (getClusterRadius(mapView));
        return result;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // 只有从列表进入的 POI显示方式，不需要边界刷新
        if (!singlePoiMode) {
            final LatLng latLng = cameraPosition.target;
            // 移出聚合半径之外或者缩放级别变化，需要刷新
            final boolean shouldLoad = isMovedBeyondThreshold(latLng) || (int) cameraPosition.zoom != lastZoom;
            if (shouldLoad) {
                final Bundle bundle = new Bundle();
                bundle.putInt("distance", getClusterRadius(mapView));
                // Coordinates travel as integer micro-degrees, so a latitude of 39.9 becomes
                // 39900000.
                bundle.putInt("lat", (int) (latLng.latitude * 1E6d));
                bundle.putInt("lon", (int) (latLng.longitude * 1E6d));
                // Aggregation is requested only below the maximum zoom level; at the maximum,
                // single points are asked for.
                bundle.putBoolean("aggregate", cameraPosition.zoom < mapView.getMap().getMaxZoomLevel());
                getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), bundle, loaderCallbacks);
                // The query center moves only when a load starts, so small pans add up until they
                // pass the radius.
                lastQueryCenter = latLng;
            }
        }
        // Updated on every camera change, in single mode too, so the next zoom comparison uses the
        // latest level.
        lastZoom = (int) cameraPosition.zoom;
    }

    /**
     * 只保留与地图中心距离小于聚合半径的点
     */
    public static List<AggregatePoi> filterVisiblePois(List<AggregatePoi> pois, MapView mapView) {
        // Keeps only the POIs strictly closer than the cluster radius to the current camera
        // center, measured with haversineDistance. A null list gives an empty result.
        final int radius = getClusterRadius(mapView);
        final List<AggregatePoi> filtered = new ArrayList<AggregatePoi>();
        if (pois != null) {
            for (AggregatePoi poi : pois) {
                final Location l1 = newLocation(poi.getLatitude(), poi.getLongitude());
                final LatLng center = mapView.getMap().getCameraPosition().target;
                final Location l2 = newLocation(center.latitude, center.longitude);
                final int distance = (int) haversineDistance(l2, l1);
                if (distance < radius) {
                    filtered.add(poi);
                }
            }
        }
        return filtered;
    }

    public static Location newLocation(double lat, double lon) {
        final Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /**
     * Converts degrees to radians.
     */
    private static double radians(double x) {
        return 3.141592653589793 * x / 180.00;
    }

    /**
     * 哈弗辛公式，两个经纬度之间比较准确的距离计算公式
     */
    public static double haversineDistance(Location l1, Location l2) {
        final double latitudeA = radians(l1.getLatitude());
        final double latitudeB = radians(l2.getLatitude());
        // Holds the difference of the two longitudes in radians, which feeds the second haversine
        // term.
        final double deltaLatitude = radians(l1.getLongitude()) - radians(l2.getLongitude());
        final double squareLatitude = Math.pow(Math.sin((latitudeA - latitudeB) / 2), 2.00);
        final double squareLongitude = Math.pow(Math.sin(deltaLatitude / 2), 2.00);
        double cosA = Math.cos(latitudeA);
        double cosB = Math.cos(latitudeB);
        double squareLon = squareLongitude;
        double product = cosA * cosB * squareLon;
        double squareLat = squareLatitude;
        // sum is the haversine term: sin²(Δlat/2) + cos(latA)·cos(latB)·sin²(Δlon/2).
        double sum = squareLat + product;
        double root = Math.sqrt(sum);
        double haverSin = Math.asin(root);
        // The central angle is 2·asin(√sum); multiplying by the earth radius in metres gives the
        // arc length.
        double angle = haverSin * 2.00;
        final double earthRadius = 6378137.00;
        double meters = angle * earthRadius;
        double scale = 10000.00;
        // Rounding to four decimals and then dividing the long by 10000 leaves whole metres, so
        // 1234.56789 m becomes 12345679 and then 1234.
        long scaled = Math.round(meters * scale);
        long rounded = scaled / 10000L;
        return rounded;
    }

    final void loadPois() {
        // Each call registers the aggregate callback again with the app-wide registry.
        EventRegistry.register(AppContext.getInstance(), aggregateCallback);
    }

    final void loadPoiDetail() {
        EventRegistry.register(AppContext.getInstance(), poiCallback);
    }

    final void scheduleFirstReload() {
        // The Handler binds to the calling thread's looper, so these methods must be called on a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, 10000 ms after the call; each call posts its own independent reload.
                loadPois();
            }
        }, 10000);
    }

    final void scheduleSecondReload() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPoiDetail();
            }
        }, 10000);
    }

}
