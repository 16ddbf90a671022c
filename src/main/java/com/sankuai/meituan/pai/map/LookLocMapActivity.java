/*
 * Shows the device's current position and an optional target location, passed in the intent, on a
 * map with zoom, locate and refresh buttons, and turns the location marker to match the compass
 * heading. onCreate draws the location marker, the accuracy circle and the target marker, then
 * centers on the midpoint of the two points at DEFAULT_ZOOM. After the first layout pass, onStart
 * zooms out further when the two points are farther apart than half the view width. Every camera
 * change goes through moveCamera into MapHandler, which debounces updates by 200 ms before
 * applyCameraUpdate moves the map. Orientation sensor events, received only while resumed, update
 * bearing and rotate the location marker.
 */
package com.sankuai.meituan.pai.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import java.lang.ref.WeakReference;

public class LookLocMapActivity extends BaseActivity implements
        SensorEventListener,
        View.OnClickListener,
        MTMap.InfoWindowAdapter,
        MTMap.OnCameraChangeListener,
        MTMap.OnMapClickListener,
        MTMap.OnMapLoadedListener,
        MTMap.OnMarkerClickListener {
    /**
     * Passed as both tilt and bearing in moveCameraTo, so those camera moves are flat and
     * north-up.
     */
    private static final int INITIAL_STATE = 0;
    public static final float DEFAULT_ZOOM = 18;
    /**
     * Intent extra keys; onCreate reads the same keys as string literals.
     */
    public static final String EXTRA_LOCATION = "Location";
    public static final String EXTRA_TITLE = "title";

    MapView mapView;
    private SensorManager sensorManager;
    private Sensor compassSensor;
    /**
     * Last accepted compass heading in degrees, normalized to roughly -180..180 by
     * onSensorChanged.
     */
    private float bearing;
    private ImageView refreshIcon, locateIcon, zoomInIcon, zoomOutIcon;
    private RelativeLayout zoomInLayout, zoomOutLayout, backLayout;
    public Marker locationMarker;
    public MapHandler mapHandler;
    /**
     * Map view bounds, filled in by the one-shot pre-draw listener in onStart; they stay 0 until
     * the first draw.
     */
    public int mapLeft = 0;
    public int mapTop = 0;
    public int mapWidth = 0;
    public int mapHeight = 0;
    public LatLng currentLatLng, targetLatLng;
    private LatLng cameraCenter;
    /**
     * Null means no target: there is no target marker, and the camera centers on the current
     * position alone.
     */
    public Location targetLocation = null;
    public String title;
    private long lastSensorTime = 0;
    /**
     * Minimum time in ms between processed sensor events, measured from lastSensorTime.
     */
    private final int minSensorInterval = 100;

    /**
     * Averages in micro-degrees and truncates to long, so the result is rounded to 1e-6 degrees;
     * e.g. longitudes 116.1 and 116.3 give (116100000+116300000)/2 = 116200000, i.e. 116.2.
     */
    private LatLng midpoint(LatLng first, LatLng second) {
        long lon = (long) (first.longitude * 1e6 + second.longitude * 1e6) / 2;
        long lat = (long) (first.latitude * 1e6 + second.latitude * 1e6) / 2;
        return new LatLng(lat / 1e6, lon / 1e6);
    }

    private void reloadMap() {
        // Clearing removes every marker and circle, so the location marker, accuracy circle and
        // target marker all have to be drawn again below.
        mapView.getMap().clear();

        RealTimeLocation realtimeLocation = RealTimeLocation.getInstance(this);
        Location location = realtimeLocation.getLocation();

        // This local shadows the field, so the currentLatLng field used by onStart's distance
        // check keeps its onCreate value.
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Recenters on the fresh fix but keeps the user's current zoom level.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .setTarget(currentLatLng)
                .setZoom(mapView.getMap().getCameraPosition().zoom)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        moveCamera(cameraUpdate, false);

        updateLocation(location);

        if (targetLocation != null) {
            LatLng latlng = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
            addPaiMarker(latlng);
        }
    }

    /**
     * Maps a distance in the units of MapUtils.calculateDistance to a zoom level, with a smaller
     * zoom for larger distances; e.g. 600 gives 14, 5000 gives 12 and 20000 gives 10.
     */
    public float zoomLevelForDistance(float distance) {
        float zoomLevel = 12;
        if (distance >= 0 && distance <= 247) {
            zoomLevel = 16;
        } else if (distance > 247 && distance <= 500) {
            zoomLevel = 15;
        } else if (distance > 500 && distance <= 1000) {
            zoomLevel = 14;
        } else if (distance > 1000 && distance <= 2000) {
            zoomLevel = 13;
        } else if ((distance > 2000 && distance <= 4000) || (distance > 4000 && distance <= 8700)) {
            zoomLevel = 12;
        } else if (distance > 8700 && distance <= 16550) {
            zoomLevel = 11;
        } else if (distance > 16550 && distance <= 32432) {
            zoomLevel = 10;
        } else {
            // Reached for anything above 32432 and also for negative input, since the first branch
            // needs distance >= 0.
            zoomLevel = 9;
        }


        return zoomLevel;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * A null fix draws nothing.
     */
    protected void updateLocation(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            showLocation(latLng, location.getAccuracy());
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLoaded() {

    }


    /**
     * Updates are silently dropped while mapHandler is null, that is before onCreate creates it
     * and after onDestroy clears it.
     */
    public void moveCamera(CameraUpdate cameraUpdate, boolean animate) {

        if (cameraUpdate != null && mapHandler != null) {
            mapHandler.sendCameraUpdate(cameraUpdate, animate);
        }

    }


    /**
     * Static with a weak reference, so a queued camera message does not keep a finished activity
     * alive.
     */
    public static class MapHandler extends Handler {
        private WeakReference<LookLocMapActivity> activityRef;
        private static final int MSG_UPDATE_CAMERA = 1;

        public MapHandler(LookLocMapActivity activity) {
            activityRef = new WeakReference<LookLocMapActivity>(activity);
        }

        public void sendCameraUpdate(CameraUpdate cameraUpdate, boolean animate) {
            Message message = Message.obtain();
            message.what = MSG_UPDATE_CAMERA;
            message.obj = cameraUpdate;
            message.arg1 = animate ? 1 : 0;
            // Debounce: any still-pending camera update is discarded, so among calls less than 200
            // ms apart only the last one is applied, 200 ms after it was sent.
            removeMessages(MSG_UPDATE_CAMERA);
            sendMessageDelayed(message, 200);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CAMERA:
                    Object obj = msg.obj;
                    if (obj instanceof CameraUpdate) {
                        CameraUpdate cameraUpdate = (CameraUpdate) obj;
                        boolean animate = msg.arg1 == 1;
                        // If the activity has already been collected, the update is dropped.
                        LookLocMapActivity activity = activityRef.get();

                        if (activity != null) {
                            activity.applyCameraUpdate(cameraUpdate, animate);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 地图cameraUpdate
     *
     * @param cameraUpdate
     * @param animate
     */

    public void applyCameraUpdate(CameraUpdate cameraUpdate, boolean animate) {
        // Catches Error rather than Exception, so a map engine failure shows a toast instead of
        // ending the activity.
        if (cameraUpdate != null) {
            try {
                if (animate) {
                    mapView.getMap().animateCamera(cameraUpdate);
                } else {
                    mapView.getMap().moveCamera(cameraUpdate);
                }
            } catch (Error e) {
                Toast.makeText(this, "抱歉，暂不支持地图", Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // Scale per pixel times half the view width; here it is only logged.
        float mapWidth1 = mapView.getMap().getScalePerPixel() * mapWidth / 2.0f;
        Log.e("onCameraChangeFinish", "mapWidth = " + mapWidth1 + "level =" + mapView.getMap().getZoomLevel());
    }

    /**
     * 根据经纬度展示对应的Marker。
     *
     * @param latLng
     */
    protected void showLocationMarker(LatLng latLng) {
        // Keeps a single location marker by removing the previous one before adding the new one.
        if (locationMarker != null) {
            locationMarker.remove();
        }
        View view = new View(this);
        view.setBackgroundResource(R.mipmap.location);
        // The marker bitmap is rendered from a plain View whose background is the location icon.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(view);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setPosition(latLng)
                .setIcon(icon)
                .setAnchor(0.5f, 0.5f);
        // The new marker is immediately rotated by the current bearing, so a fresh fix does not
        // reset its heading.
        locationMarker = mapView.getMap().addMarker(markerOptions);
        // marker 旋转
        rotateMarker(locationMarker, -bearing);
    }


    /**
     * 旋转marker
     *
     * @param marker
     * @param angle  角度
     */
    public void rotateMarker(Marker marker, float angle) {
        // The marker rotation is 360 minus the angle; callers pass -bearing, so a bearing of -160
        // gives 520 and 30 gives 330.
        float rotation = 360 - angle;
        try {
            marker.setRotation(rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void showAccuracyCircle(LatLng latLng, float accuracy) {
        if (latLng != null) {
            // Translucent fill: alpha 41 of 255 over RGB 24, 180, 237.
            drawAccuracyCircle(latLng, accuracy, Color.argb(41, 24, 180, 237));//24, 180, 237,41
        }
    }

    protected void drawAccuracyCircle(LatLng latLng, float radius, int fillColor) {
        // A non-positive accuracy draws no circle. Circles added here are not removed
        // individually; only the map clear in reloadMap removes them.
        if (latLng != null && radius > 0) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.setCenter(latLng);
            circleOptions.setRadius((double) radius);
            circleOptions.setStrokeWidth(0.0f);
            circleOptions.setFillColor(fillColor);
            mapView.getMap().addCircle(circleOptions);
        }
    }


    protected void showLocation(LatLng latLng, float accuracy) {
        if (latLng != null) {
            if (this != null) {
                showLocationMarker(latLng);
                showAccuracyCircle(latLng, accuracy);
            }
        }
    }


    /**
     * 移动地图中心点
     */
    protected void centerMapOn(final LatLng poi, final float zoom) {
        if (poi != null) {
            moveCameraTo(poi, zoom, true);
        }
    }


    protected void moveCameraTo(LatLng latLng, float zoom, boolean animate) {
        if (latLng != null) {
            // Zoom outside 4..20 falls back to DEFAULT_ZOOM; e.g. 22 becomes 18.
            if (zoom < 4 || zoom > 20) {
                zoom = DEFAULT_ZOOM;
            }
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, INITIAL_STATE, INITIAL_STATE)), animate);
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * 定位事件
     */
    protected void locateCurrent() {
        RealTimeLocation realtimeLocation = RealTimeLocation.getInstance(this);
        Location location = realtimeLocation.getLocation();
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Recenters on the latest fix with animation, keeping the current zoom.
        centerMapOn(currentLatLng, mapView.getMap().getCameraPosition().zoom);
    }

    protected void addPaiMarker(LatLng latLng) {
        View view = new View(this);
        view.setBackgroundResource(R.mipmap.icon_map_type_pai);
        BitmapDescriptor place = BitmapDescriptorFactory.fromView(view);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setPosition(latLng)
                .setIcon(place)
                .setAnchor(0.5f, 0.5f);
        // The target marker is not kept in a field, so only a full map clear removes it.
        mapView.getMap().addMarker(markerOptions);
    }


    /**
     * 旋转角度换算
     *
     * @param context
     * @return
     */
    public int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation;
        // Converts the display rotation constant to degrees added to the compass value;
        // ROTATION_270 maps to -90 rather than 270, which is the same angle after normalization.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270://逆时针
                rotation = -90;
                break;
            case Surface.ROTATION_0:
            default:
                rotation = 0;
        }
        return rotation;
    }


    /***********
     * 页面的显示效果
     **********
     */

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and its surrounding layout both trigger the same zoom, so taps on either
            // one work.
            case R.id.map_small_iv_rl:
            case R.id.map_small_iv:
                moveCamera(CameraUpdateFactory.zoomOut(), true);
                break;
            case R.id.map_large_iv_rl:
            case R.id.map_large_iv:
                moveCamera(CameraUpdateFactory.zoomIn(), true);
                break;
            case R.id.map_loc_iv:
                locateCurrent();
                break;
            case R.id.map_refresh_iv:
                // Refresh redraws everything from a fresh location fix.
                reloadMap();
                break;
        }
    }


    /*************
     * Activity生命周期
     ****************
     */


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_map_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // Literal keys equal EXTRA_LOCATION and EXTRA_TITLE.
            targetLocation = intent.getParcelableExtra("Location");
            title = intent.getStringExtra("title");
        }
        // Must come before any moveCamera call in this method, since moveCamera ignores updates
        // while mapHandler is null.
        mapHandler = new MapHandler(this);

        //绑定界面元素
        mapView = (MapView) findViewById(R.id.loc_map_view);
        //绑定界面元素
        backLayout = (RelativeLayout) findViewById(R.id.back_rl);

        TextView titleTv = (TextView) findViewById(R.id.loc_title);
        titleTv.setText(TextUtils.isEmpty(title) ? "拍店" : title);

        locateIcon = (ImageView) findViewById(R.id.map_loc_iv);
        locateIcon.setOnClickListener(this);

        refreshIcon = (ImageView) findViewById(R.id.map_refresh_iv);
        refreshIcon.setOnClickListener(this);

        zoomInIcon = (ImageView) findViewById(R.id.map_large_iv);
        zoomInLayout = (RelativeLayout) findViewById(R.id.map_large_iv_rl);
        zoomInLayout.setOnClickListener(this);
        zoomInIcon.setOnClickListener(this);

        zoomOutIcon = (ImageView) findViewById(R.id.map_small_iv);
        zoomOutLayout = (RelativeLayout) findViewById(R.id.map_small_iv_rl);
        zoomOutLayout.setOnClickListener(this);
        zoomOutIcon.setOnClickListener(this);

        //传感器管理者对象
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The orientation sensor supplies azimuth in values[0], which onSensorChanged uses as the
        // heading.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Map setup is wrapped to catch Error, so a device where the map cannot load shows a toast
        // instead of crashing.
        try {
            // The MapView lifecycle must start before getMap and the settings below are used.
            mapView.onCreate(savedInstanceState);
            mapView.getMap().setMyLocationEnabled(false);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
            mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
            mapView.getMap().getUiSettings().setScaleControlsEnabled(true);
            mapView.getMap().getUiSettings().setLogoPosition(1);
            mapView.getMap().setOnCameraChangeListener(this);
            mapView.getMap().setOnMapLoadedListener(this);
            mapView.getMap().setOnMarkerClickListener(this);
            mapView.getMap().setOnMapClickListener(this);

            RealTimeLocation realtimeLocation = RealTimeLocation.getInstance(this);
            Location location = realtimeLocation.getLocation();
            // The current position is read once here; reloadMap and locateCurrent do not update
            // this field.
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateLocation(location);
            cameraCenter = currentLatLng;

            if (targetLocation != null) {
                targetLatLng = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
                addPaiMarker(targetLatLng);
                // With a target, the camera centers halfway between the two points so that both
                // can be shown.
                cameraCenter = midpoint(targetLatLng, currentLatLng);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().setTarget(cameraCenter).setZoom(DEFAULT_ZOOM).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            // Goes through the 200 ms debounce, so the first camera move happens after onCreate
            // returns.
            moveCamera(cameraUpdate, true);
        } catch (Error e) {
            if (this != null) {
                Toast.makeText(this, "抱歉，暂不支持地图", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors from map teardown are ignored so that destruction completes.
            mapView.onDestroy();
        } catch (Error e) {
        }
        // From here on moveCamera drops updates, including the delayed re-zoom posted from
        // onStart.
        mapHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Unregisters the sensor listener, so the heading is not tracked while the activity is
        // paused.
        sensorManager.unregisterListener(this, compassSensor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView resumes, and the sensor listener is re-registered to match the
        // unregistration in onPause.
        mapView.onResume();
        //调用传感器的Listener监听
        sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_g33x5bth");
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
        // The listener removes itself after its first call, so the bounds and the zoom check run
        // once per onStart.
        final ViewTreeObserver vto = mapView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mapLeft = mapView.getLeft();
                mapTop = mapView.getTop();
                mapWidth = mapView.getWidth();
                mapHeight = mapView.getHeight();
                mapView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Distance between the position and the target captured in onCreate.
                        final float distance = MapUtils.calculateDistance(currentLatLng, targetLatLng);

                        Log.e("e", "distance = " + distance);
                        float mapWidth1 = mapView.getMap().getScalePerPixel() * mapWidth / 2.0f;
                        Log.e("e", "mapWidth = " + mapWidth1 + "level =" + mapView.getMap().getZoomLevel());
                        // If the target lies beyond half the visible width at the current zoom,
                        // the camera is reset to the midpoint with a zoom from
                        // zoomLevelForDistance; otherwise the DEFAULT_ZOOM view is kept.
                        if (distance > mapWidth1) {
                            Handler handler = new Handler();
                            // The one-second delay lets the animated move from onCreate start
                            // first; the re-zoom then passes through the 200 ms debounce as well.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .setTarget(cameraCenter)
                                            .setZoom(zoomLevelForDistance(distance))
                                            .build();
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                                    moveCamera(cameraUpdate, true);
                                }
                            }, 1000);

                        }
                    }
                });
                mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    /*************
     * SensorEventListener接口方法
     ****************
     */


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Drops events that arrive within minSensorInterval ms of the last applied heading.
        if (System.currentTimeMillis() - lastSensorTime < minSensorInterval) {
            return;
        }
        switch (event.sensor.getType()) {
            //传感器的类型
            case Sensor.TYPE_ORIENTATION:
                // Adds the screen rotation, wraps modulo 360 and then folds into -180..180; e.g.
                // azimuth 300 with rotation 90 gives 390 % 360 = 30, and azimuth 200 with rotation
                // 0 gives 200, then -160.
                float newBearing = (event.values[0] + getScreenRotation(getApplicationContext())) % 360;
                newBearing = newBearing > 180 ? newBearing - 360 : newBearing < -180 ? newBearing + 360 : newBearing;
                // Changes under 3 degrees are ignored; such events return before lastSensorTime is
                // updated, so they do not restart the throttle window.
                if (Math.abs(bearing - newBearing) < 3) {
                    return;
                } else {
                    bearing = newBearing;
                }
                //旋转小人
                if (locationMarker != null) {
                    rotateMarker(locationMarker, -bearing);
                }
                lastSensorTime = System.currentTimeMillis();
                break;
        }
    }
}
