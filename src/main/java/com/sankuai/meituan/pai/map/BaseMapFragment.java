/*
 * Shows task records and the user's position on a map. Tasks become markers whose icon depends on
 * their type and tagCode, with integer coordinates scaled by 1e6, and every task marker is kept in
 * markers so that clearMarkers can remove them all. The user's position is a separate marker,
 * turned by the orientation sensor, plus an accuracy circle. Camera moves go through MapHandler,
 * which keeps only the latest request, waits 200 ms and then calls applyCameraNow; focusOnPoint
 * posts a delayed refresh that the handler turns into loadMapTasks and reloadTaskList on
 * OptimizeTaskMapFragment. This class never assigns mapView, mapHandler, panelView or drawerView,
 * and the methods that use them need them set first.
 */
package com.sankuai.meituan.pai.map;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.lin.ShopListDrawerView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.MapTask;
import com.sankuai.meituan.pai.util.DipAndPxUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class BaseMapFragment extends BaseFragment implements SensorEventListener {
    /**
     * Values of MapTask.type; createTaskOptions and createTaskBitmap return null for any other
     * type.
     */
    public static final int TYPE_POI = 0;
    public static final int TYPE_AGGREGATE = 1;
    public static final int TYPE_COVER = 2;


    /**
     * Holds only the task markers added through addMarker. locationMarker is kept apart, so
     * clearMarkers leaves the user's position on the map.
     */
    public List<Marker> markers = new LinkedList<>();

    public static class InfoViewHolder {
        public CountDownTimer countDownTimer;
        public LinearLayout container;
        public TextView titleView;
        public TextView subtitleView;
        public TextView distanceView;
        public TextView priceView;
        public TextView statusView;
        public TextView timeView;
        public TextView countView;
    }

    /**
     * Written by focusOnPoint just before it posts MSG_REFRESH.
     */
    public float targetZoom;
    public LatLng targetLatLng;

    /**
     * Divides by 1e6, turning a MapTask's integer coordinate into degrees, e.g. 39904200 gives
     * 39.9042.
     */
    public double nanosToMillis(long lat) {
        return lat / 1E6;
    }

    public float distanceBetween(LatLng latLng, LatLng userLocation) {
        return MapUtils.calculateDistance(latLng, userLocation);
    }

    /**
     * Returns the degrees that onSensorChanged adds to the compass heading. ROTATION_270 gives
     * -90, the same direction as 270, and an unknown value counts as 0.
     */
    public int getDisplayRotation(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (d.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }

    /**
     * Returns a color resource id, not a color, which createTaskOptions resolves with getColor.
     * tagCode 1 and 2 have their own colors, and every other code gets the default.
     */
    public int getPointColor(MapTask poi) {
        int colorResId = R.color.color_29A0E6;

        switch (poi.tagCode) {
            case 1:
                colorResId = R.color.color_F4A041;
                break;
            case 2:
                colorResId = R.color.color_46C5B3;
                break;
        }
        return colorResId;
    }

    /**
     * Picks the background for TYPE_COVER markers, with shouldShow being the selected flag.
     * tagCode 0 and unknown codes pick the same pair of icons.
     */
    public int getCountIcon(MapTask poi, boolean shouldShow) {
        int iconResId = R.mipmap.icon_map_type_pai_counted;
        switch (poi.tagCode) {
            case 0:
                iconResId = shouldShow ? iconResId: R.mipmap.icon_map_type_pai_count;
                break;
            case 1:
                iconResId = shouldShow ? R.mipmap.icon_map_type_call_count :
                        R.mipmap.icon_map_type_call_counted;
                break;
            case 2:
                iconResId = shouldShow ? R.mipmap.icon_map_type_train_count :
                        R.mipmap.icon_map_type_traine_counted;
                break;
            default:
                iconResId = shouldShow ? iconResId :
                        R.mipmap.icon_map_type_pai_count;
                break;
        }
        return iconResId;
    }

    /**
     * Returns null for a null latlng. If the view cannot be turned into a bitmap,
     * BitmapDescriptorFactory.defaultMarkerIcon() is used instead.
     */
    public MarkerOptions createMarkerOptions(LatLng latlng, int iconResId) {
        if (latlng == null) {
            return null;
        }
        // The icon is drawn as a plain View's background so that fromView can render it into a
        // bitmap.
        View locationView = new View(getActivity());
        locationView.setBackgroundResource(iconResId);
        BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromView(locationView);
        if (locationIcon == null) {
            locationIcon = BitmapDescriptorFactory.defaultMarkerIcon();
        }
        MarkerOptions options = new MarkerOptions();
        // Anchor (0.5, 1.0) puts the icon's bottom centre on the position, while the location
        // marker uses (0.5, 0.5) to centre on it.
        options.setPosition(latlng)
                .setIcon(locationIcon)
                .setAnchor(0.5f, 1.0f);
        return options;
    }

    /**
     * Runs on the Looper of the thread that creates it. The fragment is held weakly, so queued
     * messages do not keep a finished fragment alive, and a message for a collected fragment is
     * dropped.
     */
    public static class MapHandler extends Handler {
        private static final int MSG_MOVE_CAMERA = 1;
        public static final int MSG_REFRESH = 2;
        private WeakReference<OptimizeTaskMapFragment> fragmentRef;

        public MapHandler(OptimizeTaskMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void postCameraUpdate(CameraUpdate update, boolean animated) {
            Message msg = Message.obtain();
            msg.what = MSG_MOVE_CAMERA;
            msg.obj = update;
            msg.arg1 = animated ? 1 : 0; // 1 表示播放动画，0 表示不播放
            // Removing the pending move first debounces: three calls 50 ms apart leave only the
            // third, which is applied 200 ms after it.
            removeMessages(MSG_MOVE_CAMERA);
            sendMessageDelayed(msg, 200); // 延迟 200ms
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MOVE_CAMERA:
                    // The instanceof test also rejects a null obj.
                    if (msg.obj instanceof CameraUpdate) {
                        CameraUpdate update = (CameraUpdate) msg.obj;
                        boolean animated = msg.arg1 == 1;
                        OptimizeTaskMapFragment fragment = fragmentRef.get();
                        if (fragment != null) {
                            fragment.applyCameraNow(update, animated);
                        }
                    }
                    break;
                case MSG_REFRESH:
                    OptimizeTaskMapFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.loadMapTasks();
                        fragment.reloadTaskList();
                    }
                    break;
            }
        }
    }

    public static final float DISTANCE_THRESHOLD = 500f;
    public static final float ZOOM_STEP = 0.1f;
    /**
     * Used by moveCameraTo for any zoom outside 4 to 20.
     */
    public static final float DEFAULT_ZOOM = 15f;

    /**
     * 1 while the panel is shown and 0 while it is hidden, as set by setPanelVisible.
     */
    public int panelState;

    public View panelView;
    public MapHandler mapHandler;
    private SensorManager manager;
    private Sensor sensor;
    /**
     * Time of the last heading actually applied; readings that come less than sensorInterval ms
     * after it are dropped.
     */
    private long lastSensorTime;
    /**
     * Last applied heading, folded into -180..180 in onSensorChanged and reapplied whenever the
     * location marker is recreated.
     */
    private float bearing;
    private final int sensorInterval = 100;
    private static final int DEFAULT_STATE = 0;

    /**
     * Not assigned in this class; while viewWidth and viewHeight are 0, getRadiusInPixels returns
     * 0.
     */
    public int centerX = 0, centerY = 0, viewWidth = 0, viewHeight = 0;

    public MapView mapView;
    public Marker locationMarker;
    public Circle accuracyCircle;
    public ShopListDrawerView drawerView;

    /**
     * Icon for TYPE_POI markers in both createTaskOptions and createTaskBitmap. shouldShow picks
     * the selected variant, and unknown tagCodes fall back to the tagCode 0 icons.
     */
    public int getTaskIcon(MapTask poi, boolean shouldShow) {
        int iconResId = R.mipmap.icon_map_type_paied;
        switch (poi.tagCode) {
            case 0:
                iconResId = shouldShow ? iconResId : R.mipmap.icon_map_type_pai;
                break;
            case 1:
                iconResId = shouldShow ? R.mipmap.icon_map_type_called :
                        R.mipmap.icon_map_type_call;
                break;
            case 2:
                iconResId = shouldShow ? R.mipmap.icon_map_type_trained :
                        R.mipmap.icon_map_type_train;
                break;
            default:
                iconResId = shouldShow ? iconResId :
                        R.mipmap.icon_map_type_pai;
                break;
        }
        return iconResId;
    }

    /**
     * Only Error is caught, not Exception; when it is, a short toast is shown if the fragment is
     * still attached.
     */
    public void applyCameraNow(CameraUpdate update, boolean animated) {
        if (update != null) {
            try {
                if (animated) {
                    mapView.getMap().animateCamera(update);
                } else {
                    mapView.getMap().moveCamera(update);
                }
            } catch (Error e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "抱歉，暂不支持地图", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Every camera move in this class comes here, so each is applied through the handler 200 ms
     * later. With no mapHandler the update is dropped.
     */
    public void applyCamera(CameraUpdate update, boolean animated) {
        if (update != null && mapHandler != null) {
            mapHandler.postCameraUpdate(update, animated);
        }
    }

    protected void moveTo(LatLng latlng, float zoom) {
        moveCameraTo(latlng, zoom, true);
    }

    protected void moveCameraTo(LatLng latlng, float zoom, boolean animated) {
        if (latlng != null) {
            // A zoom outside 4..20 becomes DEFAULT_ZOOM, e.g. 2 gives 15 while 18 is kept; tilt
            // and bearing are reset to 0.
            zoom = zoom < 4 || zoom > 20 ? DEFAULT_ZOOM : zoom;
            CameraPosition position = new CameraPosition(latlng, zoom, 0f, 0f);
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            applyCamera(update, animated);
        }
    }

    public void setViewVisibility(View view, int visibility) {
        // Ignores a null view and any value other than VISIBLE, INVISIBLE or GONE.
        if (view != null &&
                (visibility == View.VISIBLE || View.INVISIBLE == visibility
                        || View.GONE == visibility)) {
            view.setVisibility(visibility);
        }
    }

    protected void setPanelVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(panelView, vis);
        panelState = visible ? 1 : 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Looked up once here and registered only between onResume and onPause, so the sensor
        // reports only while the fragment is resumed.
        sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        manager.unregisterListener(this, sensor);
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Applies at most one reading per 100 ms. lastSensorTime moves only when a heading is
        // applied, so readings rejected by the 3 degree check below do not restart the wait.
        if (System.currentTimeMillis() - lastSensorTime < sensorInterval) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                float x = event.values[0];
                // Java's % keeps the sign, so the sum of azimuth and display rotation lands in
                // (-360, 360) before folding into -180..180: 350 + 90 = 440 gives 80, and 200 + 0
                // gives 200, which folds to -160.
                float degrees = (x + getDisplayRotation(getActivity().getApplicationContext())) % 360;
                if (degrees > 180) {
                    degrees -= 360;
                } else if (degrees < -180) {
                    degrees += 360;
                }
                // Changes under 3 degrees are ignored, so the marker is not turned for sensor
                // jitter.
                if (Math.abs(bearing - degrees) < 3) {
                    return;
                }
                bearing = degrees;
                if (locationMarker != null) {
                    rotateMarker(locationMarker, -bearing);
                }
                lastSensorTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Does nothing when detached. Old task markers are cleared first; at most the first 50 tasks
     * are drawn, and a null or empty array shows a toast instead.
     */
    public void showTasks(MapTask[] mapPoiArray) {
        if( getActivity()!=null){
            clearMarkers();
            Log.e("ceshi","mMapTaskList.length ="+(mapPoiArray == null ? 0 : mapPoiArray.length));
            if ((mapPoiArray != null) && (mapPoiArray.length > 0)) {
                final int showLength = mapPoiArray.length <= 50 ? mapPoiArray.length : 50;
                for (int i = 0; i < showLength; i++) {
                    addTaskMarker(mapPoiArray[i], false);
                }
            } else {
                Toast.makeText(getActivity(), "当前视图范围内没有任务可以领取", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void addTaskMarker(MapTask task, boolean isSelected) {
        // Tasks whose type yields no options are skipped, and so are calls made before the map
        // exists.
        if (task != null &&
                mapView != null && mapView.getMap() != null) {
            MarkerOptions options = createTaskOptions(task, isSelected);
            if (options != null) {
                addMarker(options, task);
            }
        }
    }

    /**
     * Expects the map to exist, which addTaskMarker checks. setObject attaches the task so it can
     * be read back from the marker.
     */
    public void addMarker(MarkerOptions options, MapTask task) {
        final Marker marker = mapView.getMap().addMarker(options);
        marker.setObject(task);
        markers.add(marker);
    }

    /**
     * POI tasks get an icon pin anchored at its bottom through createMarkerOptions. Aggregate and
     * cover tasks render an inflated TextView carrying pointName, with the default anchor. A null
     * task or an unknown type gives null.
     */
    public MarkerOptions createTaskOptions(MapTask task, boolean isSelected) {
        MarkerOptions options = null;
        if (task != null) {
            final LatLng latLng = new LatLng(nanosToMillis(task.lat), nanosToMillis(task.lng));
            if (task.type == TYPE_POI) {
                int iconResId = getTaskIcon(task, isSelected);
                options = createMarkerOptions(latLng, iconResId);
            } else if (task.type == TYPE_AGGREGATE) {
                TextView pointText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.poi_aggregation_point, null);
                pointText.setText(task.pointName);
                options = new MarkerOptions()
                        .setPosition(latLng)
                        .setIcon(BitmapDescriptorFactory.fromView(pointText));
            } else if (task.type == TYPE_COVER) {
                TextView pointText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.view_poi_cover_layout, null);
                pointText.setBackgroundResource(getCountIcon(task, isSelected));
                pointText.setText(task.pointName);
                // Cover text is padded 7 dp from the top when selected and 3 dp otherwise; the
                // text colour follows tagCode through getPointColor.
                int top = isSelected ? DipAndPxUtils.dip2px(getContext(), 7) : DipAndPxUtils.dip2px(getContext(), 3);
                pointText.setPadding(0,  top, 0 , 0);
                pointText.setTextColor(getContext().getResources().getColor(getPointColor(task)));
                options = new MarkerOptions()
                        .setPosition(latLng)
                        .setIcon(BitmapDescriptorFactory.fromView(pointText));
            }
        }
        return options;
    }

    /**
     * Any pending MSG_REFRESH is replaced, so several calls within 500 ms cause one refresh, using
     * the last latLng and zoom stored here.
     */
    public void focusOnPoint(LatLng latLng, float targetZoom){
        clearMarkers();
        setPanelVisible(false);
        drawerView.setVisibility(View.VISIBLE);

        mapHandler.removeMessages(MapHandler.MSG_REFRESH);

        this.targetLatLng = latLng;
        this.targetZoom = targetZoom;
        Message message = Message.obtain();
        message.what = MapHandler.MSG_REFRESH;
        mapHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Builds the same icon that createTaskOptions would, but returns only the BitmapDescriptor. A
     * null task or an unknown type gives null, and in the POI branch a null from fromView is
     * returned as is, with no default icon.
     */
    public BitmapDescriptor createTaskBitmap(MapTask task, boolean isSelected) {
        BitmapDescriptor bitmap = null;
        if (task != null) {
            final LatLng latLng = new LatLng(nanosToMillis(task.lat), nanosToMillis(task.lng));
            if (task.type == TYPE_POI) {
                int iconResId = getTaskIcon(task, isSelected);
                View locationView = new View(getActivity());
                locationView.setBackgroundResource(iconResId);
                bitmap = BitmapDescriptorFactory.fromView(locationView);
            } else if (task.type == TYPE_AGGREGATE) {
                TextView pointText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.poi_aggregation_point, null);
                pointText.setText(task.pointName);
                bitmap = BitmapDescriptorFactory.fromView(pointText);
            } else if (task.type == TYPE_COVER) {
                TextView pointText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.view_poi_cover_layout, null);
                pointText.setBackgroundResource(getCountIcon(task, isSelected));
                pointText.setText(task.pointName);
                int top = isSelected ? DipAndPxUtils.dip2px(getContext(), 7) : DipAndPxUtils.dip2px(getContext(), 3);
                pointText.setPadding(0,  top, 0 , 0);
                pointText.setTextColor(getContext().getResources().getColor(getPointColor(task)));
                bitmap = BitmapDescriptorFactory.fromView(pointText);
            }
        }
        return bitmap;
    }

    protected void moveToCurrentLocation() {
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        // Keeps the camera's current zoom. The move is animated and goes through applyCamera, so
        // it lands after the handler's delay.
        moveTo(new LatLng(location.getLatitude(), location.getLongitude()), mapView.getMap().getCameraPosition().zoom);
    }

    protected float getRadiusInPixels() {
        // Scale per pixel times the view's diagonal times 1.2: for 1080 x 1920 the diagonal is
        // about 2203 px, so the result is about 2644 times the scale.
        return (float) (mapView.getMap().getScalePerPixel()
                * Math.sqrt(viewHeight * viewHeight + viewWidth * viewWidth) * 1.2);
    }

    public void refreshLocation(){
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        // A null location is ignored by updateLocation.
        updateLocation(location);
    }

    protected void updateLocation(Location location) {
        if (location != null) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            float accuracy = location.getAccuracy();
            showLocation(latlng, accuracy);
        }
    }

    protected void showLocation(LatLng latlng, float accuracy) {
        // An attached activity is needed because updateLocationMarker builds its icon View from
        // it.
        if (latlng != null && getActivity() != null) {
            updateLocationMarker(latlng);
            showAccuracyCircle(latlng, accuracy);
        }
    }

    protected void clearMarkers() {
        // Each marker is removed from the map and destroyed. The list is emptied only after the
        // loop, which never modifies it while iterating.
        for (Marker marker : markers) {
            if (marker != null) {
                marker.remove();
                marker.destroy();
            }
        }
        markers.clear();
    }

    public void rotateMarker(Marker marker, float degree) {
        // The rotation is 360 - degree, and callers pass -bearing, so a bearing of 80 sets 440.
        // Any exception from setRotation is printed and swallowed.
        degree = 360 - degree;
        try {
            marker.setRotation(degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showAccuracyCircle(LatLng latlng, float accuracy) {
        if (latlng != null) {
            // The fill has alpha 41 of 255, so the map shows through the circle.
            drawAccuracyCircle(latlng, accuracy, Color.argb(41, 24, 180, 237));
        }
    }

    protected void updateLocationMarker(LatLng latlng) {
        // Each call replaces the marker rather than moving it. The last bearing is reapplied so
        // the new marker is not drawn unrotated until the next sensor reading.
        if (locationMarker != null) {
            locationMarker.remove();
        }
        View locationView = new View(getActivity());
        locationView.setBackgroundResource((R.mipmap.location));
        BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromView(locationView);
        MarkerOptions options = new MarkerOptions();
        options.setPosition(latlng).setIcon(locationIcon).setAnchor(0.5f, 0.5f);
        locationMarker = mapView.getMap().addMarker(options);
        rotateMarker(locationMarker, -bearing);
    }

    protected void drawAccuracyCircle(LatLng latlng, float accuracy, int color) {
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        // The previous circle is removed first, and with an accuracy of 0 or less no new circle is
        // drawn. The radius is the location's accuracy, and the zero-width stroke leaves only the
        // fill.
        if (latlng != null && accuracy > 0) {
            CircleOptions options = new CircleOptions();
            options.setCenter(latlng);
            options.setRadius((double) accuracy);
            options.setStrokeWidth(0.0f);
            options.setFillColor(color);
            accuracyCircle = mapView.getMap().addCircle(options);
        }
    }
}
