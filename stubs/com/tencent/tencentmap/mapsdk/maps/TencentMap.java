/*
 * Stand-in for the Tencent map SDK (TencentMap): keeps the overlays, the camera, the settings and the
 * listeners that are set on it and gives them back; camera changes are applied at once (no animation,
 * no drawing) and reported to the camera listener on the main thread after the call returns.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera, overlays, settings and listeners set on it and gives them back. MapView
 * creates it, reports layout to it and passes it touches, and Projection and CameraUpdate read its
 * camera and size. Nothing is drawn, unlike in the SDK: overlays only sit in a list, which serves
 * marker hit tests and removal.
 */
public final class TencentMap {

    private static final int MAP_TYPE_NORMAL = 1000;

    private static final float MIN_ZOOM = 3f;
    private static final float DEFAULT_MAX_ZOOM = 20f;

    private final MapView view;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<>();
    private final List<TencentMapGestureListener> gestureListeners = new ArrayList<>();
    private final Marker.Removable remover = new Marker.Removable() {
        @Override
        public void remove(Object overlay) {
            overlays.remove(overlay);
        }
    };
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10f, 0f, 0f);
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private float minZoom = MIN_ZOOM;
    private boolean trafficEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private int mapStyle;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private Point pointToCenter;
    private boolean loaded;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private LocationSource locationSource;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    private GestureDetector gestureDetector;

    TencentMap(MapView view) {
        this.view = view;
    }

    /**
     * Touches on the map's view: a tap on a marker's icon is a click on that marker; each other
     * gesture goes to the gesture listeners; a tap that none of them takes is a click on the map, a
     * long press a long click, at the point under the finger.
     */
    boolean onTouch(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        listener.onDown(e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Marker hit = markerAt((int) e.getX(), (int) e.getY());
                    if (hit != null && markerClickListener != null) {
                        markerClickListener.onMarkerClick(hit);
                        return true;
                    }
                    boolean handled = false;
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        handled |= listener.onSingleTap(e.getX(), e.getY());
                    }
                    if (!handled && mapClickListener != null) {
                        mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        listener.onDoubleTap(e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    boolean handled = false;
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        handled |= listener.onLongPress(e.getX(), e.getY());
                    }
                    if (!handled && mapLongClickListener != null) {
                        mapLongClickListener.onMapLongClick(projection.fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                    }
                }

                // Drags, flings and double taps only reach the gesture listeners and never move
                // the camera, unlike the SDK, where they pan or zoom the map.
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        listener.onScroll(distanceX, distanceY);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                        listener.onFling(velocityX, velocityY);
                    }
                    return true;
                }
            });
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (TencentMapGestureListener listener : new ArrayList<>(gestureListeners)) {
                listener.onUp(event.getX(), event.getY());
            }
        }
        return handled;
    }

    int getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen point of the camera target: the point set by setPointToCenter, else the middle of the map
     * less its padding.
     */
    Point getCenterPoint() {
        if (pointToCenter != null) {
            return pointToCenter;
        }
        return new Point((paddingLeft + getWidth() - paddingRight) / 2, (paddingTop + getHeight() - paddingBottom) / 2);
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    private String newId(String kind) {
        return kind + (nextId++);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(newId("Marker"), options, remover);
        overlays.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(newId("Circle"), options, remover);
        overlays.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(newId("Polygon"), options, remover);
        overlays.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(newId("Polyline"), options, remover);
        overlays.add(polyline);
        return polyline;
    }

    public HeatOverlay addHeatOverlay(HeatOverlayOptions options) {
        HeatOverlay overlay = new HeatOverlay(newId("HeatOverlay"), options, remover);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    /**
     * The topmost visible, clickable marker whose icon covers the screen point, or null.
     */
    private Marker markerAt(int x, int y) {
        Marker top = null;
        for (Object overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            if (!marker.isVisible() || !marker.isClickable() || marker.getIcon() == null || marker.getPosition() == null) {
                continue;
            }
            int width = marker.getIcon().getBitmap().getWidth();
            int height = marker.getIcon().getBitmap().getHeight();
            Point anchor = projection.toScreenLocation(marker.getPosition());
            int left = Math.round(anchor.x - marker.getAnchorU() * width);
            int topEdge = Math.round(anchor.y - marker.getAnchorV() * height);
            if (x >= left && x < left + width && y >= topEdge && y < topEdge + height
                    && (top == null || marker.getZIndex() >= top.getZIndex())) {
                top = marker;
            }
        }
        return top;
    }

    /**
     * The map points under the four corners of the marker's icon: top left, top right, bottom right,
     * bottom left.
     */
    public List<LatLng> getBounderPoints(Marker marker) {
        int width = marker.getIcon() == null ? 0 : marker.getIcon().getBitmap().getWidth();
        int height = marker.getIcon() == null ? 0 : marker.getIcon().getBitmap().getHeight();
        Point anchor = projection.toScreenLocation(marker.getPosition());
        int left = Math.round(anchor.x - marker.getAnchorU() * width);
        int top = Math.round(anchor.y - marker.getAnchorV() * height);
        List<LatLng> points = new ArrayList<>();
        points.add(projection.fromScreenLocation(new Point(left, top)));
        points.add(projection.fromScreenLocation(new Point(left + width, top)));
        points.add(projection.fromScreenLocation(new Point(left + width, top + height)));
        points.add(projection.fromScreenLocation(new Point(left, top + height)));
        return points;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, projection);
        float zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (cameraChangeListener != null) {
            // The engine reports a move once it has drawn it, after the call has returned.
            final OnCameraChangeListener listener = cameraChangeListener;
            final CameraPosition moved = camera;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinished(moved);
                }
            });
        }
    }

    /**
     * The change is applied at once, unlike the SDK, which animates it.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * The duration is ignored, and onFinish runs before this returns, which is ahead of the posted
     * camera listener call; the SDK calls onFinish only when its animation ends.
     */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Camera changes end at once, so there is never an animation to stop.
     */
    public void stopAnimation() {
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxZoomLevel(int level) {
        maxZoom = level;
        if (camera.zoom > maxZoom) {
            camera = new CameraPosition(camera.target, maxZoom, camera.tilt, camera.bearing);
        }
    }

    public void setMinZoomLevel(int level) {
        minZoom = level;
        if (camera.zoom < minZoom) {
            camera = new CameraPosition(camera.target, minZoom, camera.tilt, camera.bearing);
        }
    }

    /**
     * Only stored and read back; unlike the SDK, no traffic layer appears.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Stored and never read, so the map's look does not change as it does in the SDK.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setMapStyle(int style) {
        mapStyle = style;
    }

    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Locations from the source are kept in myLocation but never shown or read back, and the style
     * set below is never used, unlike the SDK, which draws the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            activateSource();
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            activateSource();
        }
    }

    private void activateSource() {
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
            }
        });
    }

    /**
     * Stored but never consulted, and no info window is ever shown, so neither the adapter nor the
     * info window click listener is ever called, unlike in the SDK.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    /**
     * Called once the map view is laid out; at once when it already is.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /**
     * Stored and never called, because markers cannot be dragged here, unlike the SDK.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.add(listener);
    }

    /**
     * A picture of the map: the map view drawn into a bitmap.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        // The bitmap holds only what the view itself draws, which is no map, unlike the SDK, whose
        // snapshot shows the rendered map.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        void onInfoWindowClickLocation(int width, int height, int x, int y);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
