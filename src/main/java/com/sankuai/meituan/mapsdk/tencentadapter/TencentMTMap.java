/*
 * Adapts the generic MTMap API to a Tencent map instance. Each add method converts the generic
 * options through ConvertUtils, adds the native object to the TencentMap, and wraps the result in
 * a generic model around a Tencent* delegate. Each listener setter registers an anonymous Tencent
 * callback. That callback rewraps native markers, camera positions and coordinates into the
 * generic types before forwarding them, and passes null through when the native value is null.
 * Markers created by addMarker are kept in a local list, which clear empties and which getMarkers
 * and fitAllElement read. The UiSettings and Projection wrappers are built on first request and
 * then reused.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.Text;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private adapter, so instances come from other code in this package. That code supplies
 * the native view, its map and a Context.
 */
class TencentMTMap extends MTMap {

    private MapView mapView;
    private TencentMap tencentMap;
    private UiSettings uiSettings;
    private Projection projection;
    /**
     * Holds the markers created by addMarker, in insertion order. Text labels from addText are
     * also native markers but are not recorded here, so getMarkers and fitAllElement never see
     * them.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Used only by addText, which needs it to construct the TextView that becomes the label's
     * icon.
     */
    private Context context;

    TencentMTMap(MapView mapView, TencentMap tencentMap, Context context) {
        this.mapView = mapView;
        this.tencentMap = tencentMap;
        this.context = context;
    }

    @Override
    public Circle addCircle(@NonNull CircleOptions options) {
        Circle temp = null;
        // @NonNull is not enforced at runtime, so a null argument is still checked and answered
        // with null.
        if (options == null) {
            return null;
        }
        // Any exception from the conversion, the native add or the wrapper constructor is printed.
        // The method then returns null, because temp is only assigned as the last step.
        try {
            com.tencent.tencentmap.mapsdk.maps.model.CircleOptions circleOptions = ConvertUtils.toTencentCircleOptions(options);
            com.tencent.tencentmap.mapsdk.maps.model.Circle tencentCircle = tencentMap.addCircle(circleOptions);
            temp = new Circle(new TencentCircle(tencentCircle));
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
        return temp;
    }

    @Override
    public HeatOverlay addHeatOverlay(HeatOverlayOptions options) {
        if (options == null) {
            return null;
        }

        // Unlike the other add methods, this one has no try block. A failure in the conversion or
        // in the native add therefore propagates to the caller instead of producing null.
        com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions heatOverlayOptions = ConvertUtils.toTencentHeatOverlayOptions(options);
        com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay heatOverlay = tencentMap.addHeatOverlay(heatOverlayOptions);
        return new HeatOverlay(new TencentHeatOverlay(heatOverlay));
    }

    @Override
    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker temp = null;
        if (options == null) {
            return null;
        }
        try {
            com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions tencentOptions = ConvertUtils.toTencentMarkerOptions(options);
            com.tencent.tencentmap.mapsdk.maps.model.Marker tencentMarker = tencentMap.addMarker(tencentOptions);
            // A null native marker leaves temp null, so the method returns null and records
            // nothing.
            if (tencentMarker != null) {
                temp = new Marker(new TencentMarker(tencentMarker));
                // The info-window offset and the selection state are applied to the wrapper after
                // creation, not through the converted options. Only the vertical offset comes from
                // the options; the horizontal one is passed as 0.
                temp.setInfoWindowOffset(0, options.getInfoWindowOffsetY());
                temp.setSelect(options.isSelect());
                // If setInfoWindowOffset or setSelect throws, the catch returns the already
                // created wrapper. That marker is then never added to the list, so it is skipped
                // by getMarkers and fitAllElement.
                markers.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
        return temp;
    }

    @Override
    public Polygon addPolygon(@NonNull PolygonOptions options) {
        Polygon temp = null;
        if (options == null) {
            return null;
        }

        try {
            com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions tencentOptions = ConvertUtils.toTencentPolygonOptions(options);
            com.tencent.tencentmap.mapsdk.maps.model.Polygon tencentPolygon = tencentMap.addPolygon(tencentOptions);
            temp = new Polygon(new TencentPolygon(tencentPolygon));
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
        return temp;
    }

    @Override
    public Polyline addPolyline(@NonNull PolylineOptions options) {
        Polyline temp = null;
        if (options == null) {
            return null;
        }
        try {
            com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions tencentOptions = ConvertUtils.toTencentPolylineOptions(options);
            com.tencent.tencentmap.mapsdk.maps.model.Polyline tencentPolyline = tencentMap.addPolyline(tencentOptions);

            temp = new Polyline(new TencentPolyline(tencentPolyline));
            // Clickability, alpha and pattern are set on the wrapper after the native add. If one
            // of these setters throws, the partly configured polyline is still returned by the
            // catch.
            temp.setClickable(options.isClickable());
            temp.setAlpha(options.getAlpha());
            temp.setPattern(options.getPattern());
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
        return temp;
    }

    @Override
    public Text addText(TextOptions options) {
        Text temp = null;
        // The position is required because the label is placed as a native marker anchored at that
        // point.
        if (options == null || options.getPosition() == null) {
            return null;
        }

        try {
            // The text is rendered into a TextView and shown as a marker icon
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Text and typeface are applied only when present, so the TextView keeps its own
            // defaults for missing values. Rotation, colours, size and visibility are always
            // applied from the options.
            if (options.getText() != null) textView.setText(options.getText());
            if (options.getTypeface() != null) textView.setTypeface(options.getTypeface());
            textView.setRotation(options.getRotation());
            textView.setBackgroundColor(options.getBackgroundColor());
            textView.setTextColor(options.getFontColor());
            textView.setTextSize(options.getFontSize());
            textView.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);

            com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions markerOptions = new com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions(ConvertUtils.toTencentLatLng(options.getPosition()));
            markerOptions.icon(BitmapDescriptorFactory.fromView(textView));

            // The native marker is wrapped as a Text rather than a Marker and is deliberately not
            // added to the markers list.
            temp = new Text(new TencentText(tencentMap.addMarker(markerOptions)));
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
        return temp;

    }

    @Override
    public List<LatLng> getMarkerPoints(Marker marker) {
        // The wrapper's native marker is cast to the Tencent type, so the marker must come from
        // this adapter. A marker from another backend fails with ClassCastException, and a null
        // marker argument fails with NullPointerException.
        return ConvertUtils.toLatLngList(tencentMap.getBounderPoints((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker.getNativeMarker()));
    }

    @Override
    public void clear() {
        // The native map and the local list are cleared together, so getMarkers and fitAllElement
        // stop seeing the removed markers.
        tencentMap.clear();
        markers.clear();
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        // Moves the camera at once, without animation.
        tencentMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    @Override
    public void setMapType(int mapType) {
        // Translate the map type into the Tencent map type; other values pass through unchanged
        switch (mapType) {
            case MAP_TYPE_NORMAL:
                mapType = 0;
                break;

            case MAP_TYPE_NAVI:
                mapType = 8;
                break;

            case MAP_TYPE_NIGHT:
                mapType = 1;
                break;

            default:
                break;
        }
        tencentMap.setMapType(mapType);

    }

    @Override
    public void setRotation(float rotation) {
        // Intentionally left empty
    }

    @Override
    public void setMapCenter(int x, int y) {
        // The screen coordinates go straight to the native setPointToCenter call.
        tencentMap.setPointToCenter(x, y);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        tencentMap.setPadding(left, top, right, bottom);
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        // A null update is ignored silently.
        if (update != null) {
            // The native update is cast to the Tencent type, so the update must have been built
            // for this backend.
            tencentMap.moveCamera((com.tencent.tencentmap.mapsdk.maps.CameraUpdate) update.getNativeUpdate());
        }
    }

    @Override
    public void animateCamera(@NonNull CameraUpdate update, long duration, final CancelableCallback callback) {
        // This overload has no null check of its own. A null update throws NullPointerException
        // inside the try, the exception is printed, and nothing animates.
        try {
            // The anonymous callback forwards onCancel and onFinish only when a generic callback
            // was given, so passing a null callback is allowed.
            tencentMap.animateCamera((com.tencent.tencentmap.mapsdk.maps.CameraUpdate) update.getNativeUpdate(), duration, new TencentMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void animateCamera(@NonNull CameraUpdate update, final CancelableCallback callback) {
        if (update != null) {
            try {
                // Same forwarding as the overload with a duration, but the native default duration
                // is used. A null update skips the call entirely instead of failing.
                tencentMap.animateCamera((com.tencent.tencentmap.mapsdk.maps.CameraUpdate) update.getNativeUpdate(), new TencentMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void animateCamera(@NonNull CameraUpdate update) {

        if (update != null) {
            try {
                // No callback is attached, so the caller cannot learn when the animation ends or
                // is cancelled.
                tencentMap.animateCamera((com.tencent.tencentmap.mapsdk.maps.CameraUpdate) update.getNativeUpdate());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        // The adapter is kept in the inherited field as well as being installed natively, so code
        // in MTMap can reach it.
        infoWindowAdapter = adapter;
        tencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                View view = null;
                if (adapter != null) {
                    if (marker != null) {
                        // Every call wraps the native marker in a new Marker object, so the
                        // adapter never receives the instance that addMarker returned; identity
                        // comparison with stored markers does not hold. With no adapter set, null
                        // is returned to the native map.
                        view = adapter.getInfoContents(new Marker(new TencentMarker(marker)));
                    } else {
                        view = adapter.getInfoContents(null);
                    }
                }
                return view;
            }

            @Override
            public View getInfoWindow(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                View view = null;
                if (adapter != null) {
                    if (marker != null) {
                        view = adapter.getInfoWindow(new Marker(new TencentMarker(marker)));
                    } else {
                        view = adapter.getInfoWindow(null);
                    }
                }
                return view;
            }
        });
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {

        TencentMap.OnCameraChangeListener onCameraChangeListener = new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (listener != null) {
                    // Only the target and the zoom are carried over into the generic position; the
                    // native bearing and tilt are not passed on.
                    listener.onCameraChange(position == null ? null : new com.sankuai.meituan.mapsdk.maps.model.CameraPosition(new LatLng(position.target.latitude, position.target.longitude), position.zoom));
                }
            }

            @Override
            public void onCameraChangeFinished(CameraPosition position) {
                if (listener != null) {
                    listener.onCameraChangeFinish(position == null ? null : new com.sankuai.meituan.mapsdk.maps.model.CameraPosition(new LatLng(position.target.latitude, position.target.longitude), position.zoom));
                }
            }
        };

        // Setting a new listener replaces the native one. Passing null still installs a wrapper,
        // which then does nothing.
        tencentMap.setOnCameraChangeListener(onCameraChangeListener);
    }

    @Override
    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                if (listener != null) {
                    // As with the info-window adapter, the listener receives a new Marker wrapper
                    // on every click.
                    listener.onInfoWindowClick(marker == null ? null : new Marker(new TencentMarker(marker)));
                }
            }

            @Override
            public void onInfoWindowClickLocation(int width, int height, int x, int y) {
                if (listener != null) {
                    // The native clicked-area callback is forwarded under its generic name, with
                    // width, height, x and y in the same order.
                    listener.onInfoWindowClickArea(width, height, x, y);
                }
            }

        });
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener listener) {
        tencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng) {
                if (listener != null) {
                    // Native coordinates are copied into a new generic LatLng. A null point from
                    // the native side reaches the listener as null.
                    listener.onMapClick(latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude));
                }
            }
        });
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        tencentMap.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (listener != null) {
                    // The listener is invoked once the native map reports that loading is
                    // complete.
                    listener.onMapLoaded();
                }
            }
        });
    }

    @Override
    public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        tencentMap.setOnMapLongClickListener(new TencentMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng) {
                if (listener != null) {
                    listener.onMapLongClick(latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude));
                }
            }
        });
    }

    @Override
    public void setOnMapScreenShotListener(final OnMapScreenShotListener listener) {

        // The snapshot is requested as soon as this setter runs, not on a later event. The bitmap
        // reaches the listener when the native snapshot callback fires.
        tencentMap.snapshot(new TencentMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (listener != null) {
                    listener.onMapScreenShot(bitmap);
                }
            }
        });
    }

    @Override
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        // Intentionally left empty
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                // The listener's boolean is returned to the native map as its click result. With
                // no listener the result is false.
                boolean nofocus = false;

                if (listener != null) {
                    nofocus = listener.onMarkerClick(marker == null ? null : new Marker(new TencentMarker(marker)));
                }
                return nofocus;
            }
        });
    }

    @Override
    public void setOnMarkerDragListener(final OnMarkerDragListener listener) {

        // All three drag phases wrap the native marker anew and forward it to the matching generic
        // method.
        tencentMap.setOnMarkerDragListener(new TencentMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                if (listener != null) {
                    listener.onMarkerDrag(marker == null ? null : new Marker(new TencentMarker(marker)));
                }
            }

            @Override
            public void onMarkerDragEnd(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                if (listener != null) {
                    listener.onMarkerDragEnd(marker == null ? null : new Marker(new TencentMarker(marker)));
                }
            }

            @Override
            public void onMarkerDragStart(com.tencent.tencentmap.mapsdk.maps.model.Marker marker) {
                if (listener != null) {
                    listener.onMarkerDragStart(marker == null ? null : new Marker(new TencentMarker(marker)));
                }
            }
        });
    }

    @Override
    public void setLocationSource(final LocationSource source) {
        if (source != null) {
            // A null source is ignored, so whatever source the native map already had stays in
            // place.
            tencentMap.setLocationSource(new com.tencent.tencentmap.mapsdk.maps.LocationSource() {
                @Override
                public void activate(final com.tencent.tencentmap.mapsdk.maps.LocationSource.OnLocationChangedListener listener) {
                    source.activate(new LocationSource.OnLocationChangedListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Each fix goes first to the native listener, which drives the map's
                            // location display, and then to this map's inherited
                            // onLocationChanged.
                            listener.onLocationChanged(location);
                            TencentMTMap.this.onLocationChanged(location);
                        }
                    });
                }

                @Override
                public void deactivate() {
                    // Deactivation is forwarded directly to the generic source.
                    source.deactivate();
                }
            });
        }
    }

    @Override
    public void setOnMapGestureListener(final MapGestureListener listener) {
        tencentMap.addTencentMapGestureListener(new TencentMapGestureListener() {
            @Override
            public boolean onDoubleTap(float x, float y) {
                // Each gesture callback defaults to false when no listener is set, and otherwise
                // returns the listener's boolean to the native map.
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onDoubleTap(x, y);
                }
                return handled;
            }

            @Override
            public boolean onDown(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onZoom(x, y);
                }
                return handled;
            }

            @Override
            public boolean onFling(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onFling(x, y);
                }
                return handled;
            }

            @Override
            public boolean onLongPress(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onLongPress(x, y);
                }
                return handled;
            }

            @Override
            public void onMapStable() {
                if (listener != null) {
                    listener.onTouchStart();
                }
            }

            @Override
            public boolean onScroll(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onScroll(x, y);
                }
                return handled;
            }

            @Override
            public boolean onSingleTap(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onSingleTap(x, y);
                }
                return handled;
            }

            @Override
            public boolean onUp(float x, float y) {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onRotate(x, y);
                }
                return handled;
            }
        });
    }

    @Override
    public void setMyLocationIcon(BitmapDescriptor descriptor) {
        // A null descriptor or a descriptor without a bitmap returns early and leaves the current
        // location style untouched.
        if (descriptor == null || descriptor.getBitmap() == null) {
            return;
        }

        // The native map receives a fresh MyLocationStyle that holds only this icon.
        tencentMap.setMyLocationStyle(new MyLocationStyle().icon(BitmapDescriptorFactory.fromBitmap(descriptor.getBitmap())));
    }

    @Override
    public void setMyLocationStyle(com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle style) {
        try {
            // A failure while converting or applying the style is printed, and the method returns
            // normally.
            tencentMap.setMyLocationStyle(ConvertUtils.toTencentMyLocationStyle(style));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        tencentMap.setMyLocationEnabled(enabled);
    }

    @Override
    public com.sankuai.meituan.mapsdk.maps.model.CameraPosition getCameraPosition() {

        // The result is built from getCenter and getZoomLevel, which each read the native camera
        // position separately. It is null when the native map has no camera position, and it does
        // not include rotation.
        LatLng temp = getCenter();
        return temp == null ? null : new com.sankuai.meituan.mapsdk.maps.model.CameraPosition(temp, getZoomLevel());
    }

    @Override
    public float getMaxZoomLevel() {
        return tencentMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return tencentMap.getMinZoomLevel();
    }

    @Override
    public LatLng getCenter() {

        CameraPosition temp = tencentMap.getCameraPosition();
        return temp == null ? null : ConvertUtils.toLatLng(temp.target);
    }

    @Override
    public float getRotation(){
        float rotation = 0.0f;
        try{
            // If the native camera position is null, the resulting NullPointerException is caught,
            // and 0 is returned.
            rotation = tencentMap.getCameraPosition().bearing;
        }catch (Exception e){
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    public float getZoomLevel() {
        CameraPosition position = tencentMap.getCameraPosition();
        // Returns 0 when the native map has no camera position yet.
        return position != null ? position.zoom : 0;

    }

    @Override
    public void stopAnimation() {
        tencentMap.stopAnimation();
    }

    @Override
    public List<Marker> getMarkers() {
        List<Marker> returnMarkers = new ArrayList<>();
        try {
            // The native visible region is wrapped twice to obtain the generic LatLngBounds used
            // for the containment test.
            TencentVisibleRegion tencentVisibleRegion = new TencentVisibleRegion(tencentMap.getProjection().getVisibleRegion());
            VisibleRegion mtVisibleRegion = new VisibleRegion(tencentVisibleRegion);
            LatLngBounds latLngBounds = mtVisibleRegion.getLatLngBounds();

            // Only markers in the local list are examined, so labels from addText and markers
            // added natively elsewhere are never returned.
            for (Marker m : markers) {
                if (m.isFlat() && latLngBounds.contains(m.getPosition())) {
                    returnMarkers.add(m);
                }
            }
        } catch (Exception e) {
            // An exception returns what was collected so far. That list is empty when the bounds
            // could not be built, and partial when the failure came during the loop.
            e.printStackTrace();
            return returnMarkers;
        }

        return returnMarkers;
    }

    @Override
    public UiSettings getUiSettings() {
        // Created on first request and reused afterwards, so every caller shares one wrapper
        // around the native UI settings.
        if (uiSettings == null) {
            uiSettings = new UiSettings(new TencentUiSetting(tencentMap.getUiSettings()));
        }

        return uiSettings;
    }

    @Override
    public Projection getProjection() {
        // Cached in the same way as the UI settings: one wrapper, built from the native projection
        // on first request.
        if (projection == null) {
            projection = new Projection(new TencentProjection(tencentMap.getProjection()));
        }

        return projection;
    }


    @Override
    public void setMaxZoomLevel(float zoomLevel) {
        // The native setter takes an int, so the float is truncated toward zero; for example, 17.8
        // becomes 17.
        tencentMap.setMaxZoomLevel((int) zoomLevel);
    }

    @Override
    public void setMinZoomLevel(float zoomLevel) {
        // The same truncation applies here; for example, 3.9 becomes 3.
        tencentMap.setMinZoomLevel((int) zoomLevel);
    }

    @Override
    public void setCameraCenterProportion(int x, int y) {
        // Forwards x and y unchanged to the same native call that setMapCenter uses.
        tencentMap.setPointToCenter(x, y);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        tencentMap.setTrafficEnabled(enabled);
    }

    @Override
    public boolean isTrafficEnabled() {
        return tencentMap.isTrafficEnabled();
    }

    @Override
    public void fitAllElement(boolean resetOrientation, boolean disableAnimate, boolean hideBottomCard,
                              int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // Only markers from the local list are collected, so circles, polygons, polylines, heat
        // overlays and text labels do not affect the fitted area.
        List<IMapElement> elements = new ArrayList<>();
        for (Marker marker : markers) {
            elements.add(marker.getMapElement());
        }
        // The collected elements, the orientation and animation flags and the padding are handed
        // to the inherited fitElement, which computes and moves the camera.
        fitElement(elements, resetOrientation, false, disableAnimate, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
