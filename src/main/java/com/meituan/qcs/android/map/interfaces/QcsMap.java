/*
 * Declares the map that callers drive without naming an engine. Overlays are added from options
 * objects and come back as handles. The camera is moved or animated with CameraUpdate values, and
 * its state and zoom limits can be read back. Display options are set here, and listeners are
 * registered for clicks, camera changes, loading and gestures. A camera change is described as
 * data, as in BaseCameraUpdate, and handed to the map. The listener types are nested in this
 * interface, each with one or a few callbacks.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.CustomMapStyleOptions;
import com.meituan.qcs.android.map.model.HeatOverlayOptions;
import com.meituan.qcs.android.map.model.MyLocationStyle;
import android.graphics.Bitmap;
import android.view.View;

import com.meituan.qcs.android.map.model.CameraPosition;
import com.meituan.qcs.android.map.model.CircleOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.Poi;
import com.meituan.qcs.android.map.model.PolygonOptions;
import com.meituan.qcs.android.map.model.PolylineOptions;

/**
 * The map of the map layer, as an engine adapter gives it: overlays, camera and listeners.
 */
public interface QcsMap extends IPlatform {

    /**
     * Each add method takes an options object for one overlay kind and returns the handle of the
     * overlay it creates.
     */
    Marker addMarker(MarkerOptions options);

    Polyline addPolyline(PolylineOptions options);

    Polygon addPolygon(PolygonOptions options);

    Circle addCircle(CircleOptions options);

    void clear();

    /**
     * Takes a CameraUpdate such as a BaseCameraUpdate, whose type field selects which of its
     * argument fields apply.
     */
    void moveCamera(CameraUpdate update);

    /**
     * The animateCamera overloads add an optional CancelableCallback and, in the longest form, a
     * duration alongside the update.
     */
    void animateCamera(CameraUpdate update);

    void animateCamera(CameraUpdate update, CancelableCallback callback);

    void animateCamera(CameraUpdate update, long duration, CancelableCallback callback);

    void stopAnimation();

    CameraPosition getCameraPosition();

    LatLng getMapCenter();

    float getZoomLevel();

    /**
     * The max and min zoom getters pair with setMaxZoomLevel and setMinZoomLevel further down.
     */
    float getMaxZoomLevel();

    float getMinZoomLevel();

    void setPointToCenter(int x, int y);

    void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    UiSettings getUiSettings();

    void setMyLocationEnabled(boolean enable);

    void setLocationSource(LocationSource locationSource);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    void setOnMarkerSelectChangeListener(OnMarkerSelectChangeListener listener);

    void onDestroy();

    void setTrafficEnabled(boolean enabled);

    void setMyLocationStyle(MyLocationStyle style);

    void setMapViewStyle(boolean enabled, CustomMapStyleOptions options);

    void setMaxZoomLevel(float zoomLevel);

    void setMinZoomLevel(float zoomLevel);

    /**
     * 点击地图空白处是否取消选中的marker
     */
    void clickToDeselectMarker(boolean enabled);

    /**
     * Gives the Projection for converting between screen points and coordinates at the current
     * camera.
     */
    Projection getProjection();

    /**
     * 当前缩放级别下一像素代表的米数
     */
    float getScalePerPixel();

    HeatOverlay addHeatOverlay(HeatOverlayOptions options);

    /**
     * Gesture listeners can be given through one setter or added and removed one at a time; the
     * interface does not say how the two ways combine.
     */
    void setMapGestureListener(MapGestureListener listener);

    void addMapGestureListener(MapGestureListener listener);

    void removeMapGestureListener(MapGestureListener listener);

    /**
     * Reports how an animated camera move ended, through onFinish or onCancel.
     */
    interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Supplies, per marker, either a whole info window view or only its contents.
     */
    interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Both callbacks receive a CameraPosition, one while the camera changes and one when the
     * change finishes.
     */
    interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    interface OnMapLoadedListener {
        void onMapLoaded();
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    interface OnMarkerSelectChangeListener {
        void onMarkerSelected(Marker marker);

        void onMarkerDeselected(Marker marker);
    }

    /**
     * Told when the map starts to move, while it moves and when it stops, and whether a gesture
     * moves it.
     */
    interface onMapStatusChangeListener {
        /**
         * The start callback carries no camera position, only whether a gesture caused the move.
         */
        void onMapStatusChangeStart(boolean isGesture);

        void onMapStatusChange(CameraPosition cameraPosition, boolean isGesture);

        void onMapStatusChangeFinish(CameraPosition cameraPosition, boolean isGesture);
    }

    interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    interface OnPoiClickListener {
        void onPoiClick(Poi poi);
    }

    interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }
}
