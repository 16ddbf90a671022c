/*
 * Adapts the SDK map object MTMap to the QcsMap contract of AbstractQcsMap. Each QCS call is
 * converted with MeituanConvertUtils and forwarded to mMTMap, and SDK callbacks are converted back
 * and fanned out to QCS listeners. The constructor registers bridges for load, click, POI,
 * polyline, long-click, gesture and camera events, and those bridges read the listener fields when
 * an event arrives, so their setters only swap fields. Markers are tracked in a MarkerKeeper so
 * SDK markers seen in clicks, drags and info windows resolve back to the wrappers addMarker
 * returned. Programmatic camera moves and zoom gestures first raise a status-start event that
 * records mIsGesture for the later status callbacks.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.AbstractQcsMap;
import com.meituan.qcs.android.map.business.MarkerKeeper;
import com.meituan.qcs.android.map.business.Utils;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.interfaces.CameraUpdate;
import com.meituan.qcs.android.map.interfaces.Circle;
import com.meituan.qcs.android.map.interfaces.HeatOverlay;
import com.meituan.qcs.android.map.interfaces.LocationSource;
import com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.Polygon;
import com.meituan.qcs.android.map.interfaces.Projection;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.UiSettings;
import com.meituan.qcs.android.map.model.BaseCameraUpdate;
import com.meituan.qcs.android.map.model.CircleOptions;
import com.meituan.qcs.android.map.model.CustomMapStyleOptions;
import com.meituan.qcs.android.map.model.HeatOverlayOptions;
import com.meituan.qcs.android.map.model.LatLngBounds;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.MyLocationStyle;
import com.meituan.qcs.android.map.model.PolygonOptions;
import com.meituan.qcs.android.map.model.PolylineOptions;
import com.meituan.qcs.android.map.model.RestrictBoundsFitMode;
import com.meituan.qcs.android.map.model.TrafficStyle;
import com.sankuai.meituan.mapsdk.maps.CameraMapGestureType;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.OnCameraChangeExtraListener2;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Keep
public class MeituanMapImpl extends AbstractQcsMap implements MapGestureListener {
    /**
     * SDK map that every call is delegated to; it must be non-null, since the constructor
     * dereferences it straight away and no later method checks it.
     */
    private MTMap mMTMap;
    /**
     * Lazily built wrapper around the SDK UiSettings; stays null until getUiSettings finds a
     * non-null SDK object.
     */
    private volatile UiSettings mUiSettings;
    /**
     * Maps SDK markers back to QCS marker wrappers; filled by addMarker and emptied by clear.
     * Click, drag, info window and selection bridges look markers up here, so an SDK marker not
     * created through addMarker resolves to null.
     */
    protected MarkerKeeper<com.sankuai.meituan.mapsdk.maps.model.Marker> mMarkerKeeper;
    /**
     * Single camera listener set by setOnCameraChangeListener; on every camera event it is
     * notified before the status listeners and the listener set.
     */
    private QcsMap.OnCameraChangeListener mOnCameraChangeListener;
    /**
     * Additional camera listeners; being a HashSet, adding the same instance twice keeps one entry
     * and the notification order is unspecified.
     */
    private Set<QcsMap.OnCameraChangeListener> mOnCameraChangeListeners;
    /**
     * Status listeners receive start events from triggerOnMapStatusStart and change and finish
     * events from the camera bridge below.
     */
    private Set<QcsMap.onMapStatusChangeListener> mOnMapStatusChangeListeners;
    /**
     * Read by the load bridge when the SDK reports the map loaded; while null, nothing is
     * notified.
     */
    private QcsMap.OnMapLoadedListener mOnMapLoadedListener = null;
    /**
     * Consulted by the marker click bridge in the constructor; its return value becomes the SDK
     * callback's result.
     */
    private QcsMap.OnMarkerClickListener onMarkerClickListener;
    /**
     * Bridge registered with the SDK as its camera listener. Both callbacks convert the SDK
     * CameraPosition once and hand the same converted object to the single listener, then the
     * status listeners, then the listener set.
     */
    private OnCameraChangeExtraListener2 mOnCameraChangeExtraListener = new OnCameraChangeExtraListener2() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType) {
            com.meituan.qcs.android.map.model.CameraPosition cameraPosition_ = MeituanConvertUtils.fromSdkCameraPosition(cameraPosition);
            if (mOnCameraChangeListener != null) {
                // Dispatch picks the richest interface the listener implements:
                // OnCameraChangeExtraListener receives the isGesture flag, the QCS
                // OnCameraChangeExtraListener2 also receives the converted gesture type, and a
                // plain listener receives only the position. The first matching check wins if a
                // listener implements both extra interfaces.
                if (mOnCameraChangeListener instanceof OnCameraChangeExtraListener) {
                    ((OnCameraChangeExtraListener) mOnCameraChangeListener).onCameraChange(cameraPosition_, isGesture);
                } else if (mOnCameraChangeListener instanceof com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) {
                    ((com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) mOnCameraChangeListener).onCameraChange(cameraPosition_, isGesture, MeituanConvertUtils.convertGestureType(gestureType));
                } else {
                    mOnCameraChangeListener.onCameraChange(cameraPosition_);
                }
            }
            if (null != mOnMapStatusChangeListeners && !mOnMapStatusChangeListeners.isEmpty()) {
                Iterator<QcsMap.onMapStatusChangeListener> iterator = mOnMapStatusChangeListeners.iterator();
                while (iterator.hasNext()) {
                    QcsMap.onMapStatusChangeListener tmpStatusChangeListener = iterator.next();
                    // Status listeners receive mIsGesture, the flag stored by the latest
                    // triggerOnMapStatusStart, not the isGesture value the SDK passes here; for
                    // example, after moveCamera it is false until an onZoom gesture sets it to
                    // true.
                    tmpStatusChangeListener.onMapStatusChange(cameraPosition_, mIsGesture);
                }
            }

            // Same three-way dispatch as for the single listener, applied to each member of the
            // set.
            if (null != mOnCameraChangeListeners && !mOnCameraChangeListeners.isEmpty()) {
                for (QcsMap.OnCameraChangeListener tmpCameraChangeListener : mOnCameraChangeListeners) {
                    if (tmpCameraChangeListener instanceof OnCameraChangeExtraListener) {
                        ((OnCameraChangeExtraListener) tmpCameraChangeListener).onCameraChange(cameraPosition_, isGesture);
                    } else if (tmpCameraChangeListener instanceof com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) {
                        ((com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) tmpCameraChangeListener).onCameraChange(cameraPosition_, isGesture, MeituanConvertUtils.convertGestureType(gestureType));
                    } else {
                        tmpCameraChangeListener.onCameraChange(cameraPosition_);
                    }
                }
            }
        }

        // Mirrors onCameraChange for the end of a camera move, calling the Finish variants in the
        // same order: single listener, status listeners, listener set.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType) {
            com.meituan.qcs.android.map.model.CameraPosition cameraPosition_ = MeituanConvertUtils.fromSdkCameraPosition(cameraPosition);
            if (mOnCameraChangeListener != null) {
                if (mOnCameraChangeListener instanceof OnCameraChangeExtraListener) {
                    ((OnCameraChangeExtraListener) mOnCameraChangeListener).onCameraChangeFinish(cameraPosition_, isGesture);
                } else if (mOnCameraChangeListener instanceof com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) {
                    ((com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) mOnCameraChangeListener).onCameraChangeFinish(cameraPosition_, isGesture, MeituanConvertUtils.convertGestureType(gestureType));
                } else {
                    mOnCameraChangeListener.onCameraChangeFinish(cameraPosition_);
                }
            }
            if (null != mOnMapStatusChangeListeners && !mOnMapStatusChangeListeners.isEmpty()) {
                Iterator<QcsMap.onMapStatusChangeListener> iterator = mOnMapStatusChangeListeners.iterator();
                while (iterator.hasNext()) {
                    QcsMap.onMapStatusChangeListener tmpStatusChangeListener = iterator.next();
                    // As in onCameraChange, the stored mIsGesture is reported rather than the
                    // SDK's isGesture argument.
                    tmpStatusChangeListener.onMapStatusChangeFinish(cameraPosition_, mIsGesture);
                }
            }
            if (null != mOnCameraChangeListeners && !mOnCameraChangeListeners.isEmpty()) {
                for (QcsMap.OnCameraChangeListener tmpCameraChangeListener : mOnCameraChangeListeners) {
                    if (tmpCameraChangeListener instanceof OnCameraChangeExtraListener) {
                        ((OnCameraChangeExtraListener) tmpCameraChangeListener).onCameraChangeFinish(cameraPosition_, isGesture);
                    } else if (tmpCameraChangeListener instanceof com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) {
                        ((com.meituan.qcs.android.map.interfaces.OnCameraChangeExtraListener2) tmpCameraChangeListener).onCameraChangeFinish(cameraPosition_, isGesture, MeituanConvertUtils.convertGestureType(gestureType));
                    } else {
                        tmpCameraChangeListener.onCameraChangeFinish(cameraPosition_);
                    }
                }
            }
        }
    };

    private QcsMap.OnPolylineClickListener onPolylineClickListener;
    /**
     * These three and onPolylineClickListener are read by the constructor's bridges when an event
     * arrives; while a field is null its event is dropped.
     */
    private QcsMap.OnMapClickListener onMapClickListener;
    private QcsMap.OnMapLongClickListener onMapLongClickListener;
    private QcsMap.OnPoiClickListener onPoiClickListener;
    /**
     * Single gesture listener; each gesture override notifies it before the members of
     * mMapGestureListeners.
     */
    private com.meituan.qcs.android.map.interfaces.MapGestureListener mMapGestureListener;
    private Set<com.meituan.qcs.android.map.interfaces.MapGestureListener> mMapGestureListeners;
    private IMapView mMapView;
    /**
     * Holds the overlay from the latest successful addHeatOverlay call; clear calls removeOverlay
     * on this one.
     */
    private MeituanHeatOverlayImpl mMeituanHeatOverlayImpl;
    /**
     * Set by triggerOnMapStatusStart: false for moveCamera and animateCamera, true after onZoom;
     * passed to status listeners by the camera bridge.
     */
    private boolean mIsGesture;
    /**
     * Set only by onDestroy; the location-related methods return early, or return null, once it is
     * true.
     */
    private boolean mIsDestroyed;
    /**
     * Map type given to the constructor and passed to choosePolylineOptions in addPolyline;
     * setMapType changes the SDK map but does not update this value.
     */
    private int mMapType;

    /**
     * Defaults to NATIVE; it is only stored by setPlatform and returned by getPlatform.
     */
    protected AbstractMapView.Platform mPlatform = AbstractMapView.Platform.NATIVE;

    /**
     * Wires the SDK event bridges once. Because the bridges read the listener fields at call time,
     * QCS listeners set later take effect without registering anything with the SDK again. The
     * gesture and camera bridges are registered before the listener sets are created; their
     * dispatch code null-checks the sets, so a callback arriving that early would skip them rather
     * than fail.
     */
    public MeituanMapImpl(final IMapView mapView, final MTMap mtMap, int mapType, Context ctx) {
        super(null, ctx);
        this.mMapView = mapView;
        this.mMTMap = mtMap;
        this.mMTMap.setOnMapGestureListener(this);
        this.mMTMap.setOnCameraChangeListener(mOnCameraChangeExtraListener);
        mMapType = mapType;
        Utils.setSavedValue(mMapType);
        this.mOnCameraChangeListeners = new HashSet();
        this.mOnMapStatusChangeListeners = new HashSet();
        this.mMarkerKeeper = new MarkerKeeper();
        this.mMapGestureListeners = new HashSet();
        // The load bridge reads mOnMapLoadedListener only when the SDK fires, so
        // setOnMapLoadedListener may be called after construction.
        this.mMTMap.setOnMapLoadedListener(new MTMap.OnMapLoadedListener() {
            public void onMapLoaded() {
                if (mOnMapLoadedListener != null) {
                    mOnMapLoadedListener.onMapLoaded();
                }
            }
        });
        this.mMTMap.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                // Returns true when the marker is unknown to mMarkerKeeper or no listener is set,
                // and otherwise the listener's answer; for example, with no listener registered
                // every marker click yields true.
                return null == realMarker || null == onMarkerClickListener || onMarkerClickListener.onMarkerClick(realMarker);
            }
        });

        this.mMTMap.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (onMapClickListener != null) {
                    // The SDK LatLng is converted to the QCS type before the listener sees it; the
                    // long-click bridge below does the same.
                    onMapClickListener.onMapClick(MeituanConvertUtils.fromSdkLatLng(latLng));
                }
            }
        });
        this.mMTMap.setOnMapPoiClickListener(new MTMap.OnMapPoiClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                if (onPoiClickListener != null) {
                    onPoiClickListener.onPoiClick(MeituanConvertUtils.convertPoi(mapPoi));
                }
            }
        });
        this.mMTMap.setOnPolylineClickListener(new MTMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline, LatLng latLng) {
                if (onPolylineClickListener != null) {
                    // Builds a fresh MeituanPolylineImpl with null options on every click, so the
                    // listener gets a new wrapper, not the object addPolyline returned for the
                    // same line.
                    onPolylineClickListener.onPolylineClick(new MeituanPolylineImpl(MeituanMapImpl.this, polyline, null));
                }
            }
        });
        this.mMTMap.setOnMapLongClickListener(new MTMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (onMapLongClickListener != null) {
                    onMapLongClickListener.onMapLongClick(MeituanConvertUtils.fromSdkLatLng(latLng));
                }
            }
        });
    }

    /**
     * A null update returns before anything fires. Otherwise status listeners get a non-gesture
     * start, and then the update, which must be a BaseCameraUpdate for the cast, is converted and
     * applied to the SDK map.
     */
    public void moveCamera(CameraUpdate update) {
        if (update == null){
            return;
        }
        triggerOnMapStatusStart(false);
        com.sankuai.meituan.mapsdk.maps.CameraUpdate cameraUpdate = MeituanConvertUtils.toCameraUpdate((BaseCameraUpdate) update);
        if (null == cameraUpdate){
            return;
        }

        mMTMap.moveCamera(cameraUpdate);

    }

    /**
     * Clears base-class state, then the marker registry so old SDK markers no longer resolve, then
     * the tracked heat overlay, then everything on the SDK map.
     */
    public void clear() {
        super.clear();
        mMarkerKeeper.clear();
        if (mMeituanHeatOverlayImpl != null) {
            mMeituanHeatOverlayImpl.removeOverlay();
        }
        mMTMap.clear();
    }

    /**
     * Detaches the SDK listeners for load, long click, gesture, click, POI, marker click, polyline
     * click, marker drag and camera, drops the matching QCS listeners, and empties the gesture and
     * camera listener sets. Afterwards mIsDestroyed turns the location methods into no-ops, while
     * the other methods still reach mMTMap.
     */
    public void onDestroy() {
        this.mMTMap.setOnMapLoadedListener(null);
        mOnMapLoadedListener = null;
        this.mMTMap.setOnMapLongClickListener(null);
        onMapLongClickListener = null;
        this.mMTMap.setOnMapGestureListener(null);
        mMapGestureListener = null;
        if(mMapGestureListeners != null){
            mMapGestureListeners.clear();
        }
        this.mMTMap.setOnMapClickListener(null);
        onMapClickListener = null;
        this.mMTMap.setOnMapPoiClickListener(null);
        onPoiClickListener = null;
        this.mMTMap.setOnMarkerClickListener(null);
        onMarkerClickListener = null;
        this.mMTMap.setOnPolylineClickListener(null);
        onPolylineClickListener = null;
        this.mMTMap.setOnMarkerDragListener(null);
        this.mMTMap.setOnCameraChangeListener(null);
        mOnCameraChangeListener = null;
        if (mOnCameraChangeListeners != null) {
            mOnCameraChangeListeners.clear();
        }
        // Releases the base-class context reference before the instance is marked destroyed.
        this.mContext = null;
        mIsDestroyed = true;
    }

    /**
     * Replaces the single camera listener; passing null removes it, since the bridge null-checks
     * this field.
     */
    public void setOnCameraChangeListener(QcsMap.OnCameraChangeListener cameraChangeListener) {
        mOnCameraChangeListener = cameraChangeListener;
    }

    /**
     * Null is ignored, and a listener already in the set is not added a second time.
     */
    public void addOnCameraChangeListener(QcsMap.OnCameraChangeListener cameraChangeListener) {
        if (cameraChangeListener != null) {
            mOnCameraChangeListeners.add(cameraChangeListener);
        }
    }

    public void removeOnCameraChangeListener(QcsMap.OnCameraChangeListener cameraChangeListener) {
        if (cameraChangeListener != null) {
            mOnCameraChangeListeners.remove(cameraChangeListener);
        }
    }

    public void setOnMapClickListener(final QcsMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /**
     * Ignored after onDestroy.
     */
    public void setMyLocationEnabled(boolean enable) {
        if (mIsDestroyed) {
            return;
        }
        this.mMTMap.setMyLocationEnabled(enable);
    }

    /**
     * Adapts a QCS LocationSource to the SDK interface. When the SDK activates the source, the QCS
     * source is activated with a listener that forwards every Location to the SDK's own listener,
     * and deactivate is passed straight through. Null clears the SDK source, and nothing happens
     * after onDestroy.
     */
    public void setLocationSource(final LocationSource locationSource) {
        if (mIsDestroyed) {
            return;
        }
        if (null == locationSource) {
            this.mMTMap.setLocationSource(null);
            return;
        }
        this.mMTMap.setLocationSource(new com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource() {
            public void activate(final com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource.OnLocationChangedListener onLocationChangedListener) {
                if (locationSource != null) {
                    locationSource.activate(new LocationSource.OnLocationChangedListener() {
                        public void onLocationChanged(Location location) {
                            if (onLocationChangedListener != null) {
                                onLocationChangedListener.onLocationChanged(location);
                            }
                        }
                    });
                }
            }

            public void deactivate() {
                if (locationSource != null) {
                    locationSource.deactivate();
                }
            }
        });
    }

    /**
     * The icon changes only when the descriptor is non-null and yields a bitmap; otherwise the
     * current icon is left as it is.
     */
    public void setLocationMarkerIcon(BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor != null) {
            Bitmap bitmap = bitmapDescriptor.getBitmap(null);
            if (bitmap != null) {
                this.mMTMap.setMyLocationIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    public com.meituan.qcs.android.map.model.CameraPosition getCameraPosition() {
        return MeituanConvertUtils.fromSdkCameraPosition(mMTMap.getCameraPosition());
    }

    public void setOnMarkerClickListener(QcsMap.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    public void setOnMapLoadedListener(QcsMap.OnMapLoadedListener mapLoadedListener) {
        this.mOnMapLoadedListener = mapLoadedListener;
    }

    /**
     * Adds the SDK marker, wraps it together with the options and mMarkerKeeper, and registers the
     * wrapper so later SDK callbacks for this marker resolve to it. Returns null when options are
     * null or the SDK returns no marker, and nothing is registered then.
     */
    public com.meituan.qcs.android.map.interfaces.Marker addMarker(@NonNull MarkerOptions options) {
        if (options == null) {
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.Marker marker = mMTMap.addMarker(MeituanConvertUtils.convertMarkerOptions(options));
        if (marker == null){
            return null;
        }
        MeituanMarkerImpl meituanMarker = new MeituanMarkerImpl(this, marker, mMarkerKeeper, options);
        mMarkerKeeper.addMarker(meituanMarker);
        return meituanMarker;
    }



    /**
     * Options are converted according to the constructor map type, and the SDK polyline is made
     * erasable before being wrapped with the original options. Null options or a null SDK polyline
     * give null.
     */
    @Override
    public com.meituan.qcs.android.map.interfaces.Polyline addPolyline(@NonNull PolylineOptions options) {
        if (options == null){
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.Polyline polyline = mMTMap.addPolyline(MeituanConvertUtils.choosePolylineOptions(getMapType(), options));
        if (polyline == null){
            return null;
        }
        polyline.setEraseable(true);
        return new MeituanPolylineImpl(this, polyline, options);
    }

    public float getMaxZoomLevel() {
        return mMTMap.getMaxZoomLevel();
    }

    public void setMaxZoomLevel(float zoomLevel) {
        mMTMap.setMaxZoomLevel(zoomLevel);
    }

    public float getMinZoomLevel() {
        return mMTMap.getMinZoomLevel();
    }

    public void setMinZoomLevel(float zoomLevel) {
        mMTMap.setMinZoomLevel(zoomLevel);
    }

    /**
     * Returns the camera target converted to QCS coordinates, or null when the SDK has no camera
     * position.
     */
    public com.meituan.qcs.android.map.model.LatLng getMapCenter() {
        CameraPosition cameraPosition = mMTMap.getCameraPosition();
        if (cameraPosition != null) {
            return MeituanConvertUtils.fromSdkLatLng(cameraPosition.target);
        }
        return null;
    }

    /**
     * Falls back to 0.0f when the SDK has no camera position, so a zero result can mean either
     * zoom 0 or no camera.
     */
    public float getZoomLevel() {
        CameraPosition cameraPosition = mMTMap.getCameraPosition();
        if (cameraPosition != null) {
            return cameraPosition.zoom;
        }
        return 0.0f;
    }

    /**
     * Both short forms pass a duration of 500 and delegate to the three-argument version.
     */
    public void animateCamera(@NonNull CameraUpdate update) {
        animateCamera(update, 500, null);
    }

    public void animateCamera(@NonNull CameraUpdate update, QcsMap.CancelableCallback callback) {
        animateCamera(update, 500, callback);
    }

    /**
     * A null update returns before anything fires. Without a callback the SDK receives null;
     * otherwise an SDK callback forwards onFinish and onCancel to the QCS callback.
     */
    public void animateCamera(@NonNull CameraUpdate update, long duration, final QcsMap.CancelableCallback callback) {
        if (update == null){
            return;
        }
        triggerOnMapStatusStart(false);
        com.sankuai.meituan.mapsdk.maps.CameraUpdate sdkCameraUpdate = MeituanConvertUtils.toCameraUpdate((BaseCameraUpdate) update);
        if (sdkCameraUpdate != null) {
            if (callback == null) {
                mMTMap.animateCamera(sdkCameraUpdate, duration, null);
            } else {
                mMTMap.animateCamera(sdkCameraUpdate, duration, new MTMap.CancelableCallback() {
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }
    }

    public void stopAnimation() {
        mMTMap.stopAnimation();
    }

    public void setOnMapLongClickListener(QcsMap.OnMapLongClickListener mapLongClickListener) {
        this.onMapLongClickListener = mapLongClickListener;
    }

    /**
     * Resolves each dragged SDK marker through mMarkerKeeper and forwards only markers it knows,
     * so drag events for other markers are dropped. Null removes the SDK listener.
     */
    public void setOnMarkerDragListener(final QcsMap.OnMarkerDragListener listener) {
        if (listener == null) {
            mMTMap.setOnMarkerDragListener(null);
        } else {
            mMTMap.setOnMarkerDragListener(new MTMap.OnMarkerDragListener() {
                public void onMarkerDragStart(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        listener.onMarkerDragStart(realMarker);
                    }
                }

                public void onMarkerDrag(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        listener.onMarkerDrag(realMarker);
                    }
                }

                public void onMarkerDragEnd(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        listener.onMarkerDragEnd(realMarker);
                    }
                }
            });
        }
    }

    public void setOnPolylineClickListener(final QcsMap.OnPolylineClickListener polylineClickListener) {
        this.onPolylineClickListener = polylineClickListener;
    }

    /**
     * Same lookup-and-forward pattern as the drag listener; the area-click callback does nothing.
     */
    public void setOnInfoWindowClickListener(final QcsMap.OnInfoWindowClickListener listener) {
        if (listener == null) {
            this.mMTMap.setOnInfoWindowClickListener(null);
        } else {
            this.mMTMap.setOnInfoWindowClickListener(new MTMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        listener.onInfoWindowClick(realMarker);
                    }
                }

                @Override
                public void onInfoWindowClickArea(int i, int i1, int i2, int i3) {

                }
            });
        }
    }

    public void setViewInfoWindowEnabled(boolean enable) {
        mMTMap.setViewInfoWindowEnabled(enable);
    }

    /**
     * Stores the adapter in the base-class field and bridges it to the SDK. Views are requested
     * only for markers in mMarkerKeeper; for any other marker both methods return null.
     */
    public void setInfoWindowAdapter(final QcsMap.InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
        if (adapter == null) {
            mMTMap.setInfoWindowAdapter(null);
        } else {
            mMTMap.setInfoWindowAdapter(new MTMap.InfoWindowAdapter() {
                public View getInfoWindow(Marker marker) {
                    View view = null;
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        view = adapter.getInfoWindow(realMarker);
                        if (view != null) {
                            // A background is set only when the adapter's view has none, so a
                            // background the adapter chose is kept.
                            if (view.getBackground() == null) {
                                view.setBackgroundColor(16777215);
                            }
                        }
                    }
                    return view;
                }

                public View getInfoContents(Marker marker) {
                    View view = null;
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    if (realMarker != null) {
                        view = adapter.getInfoContents(realMarker);
                    }
                    return view;
                }
            });
        }
    }

    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mMTMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Created on the first call and reused afterwards; if the SDK has no UiSettings yet, null is
     * returned and the next call tries again.
     */
    public UiSettings getUiSettings() {
        if (mUiSettings == null) {
            com.sankuai.meituan.mapsdk.maps.UiSettings mtUiSettings = mMTMap.getUiSettings();
            if (mtUiSettings != null) {
                mUiSettings = new MeituanUiSettingImpl(mtUiSettings);
            }
        }
        return mUiSettings;
    }

    /**
     * A new wrapper is built on every call; null when the SDK has no projection.
     */
    public Projection getProjection() {
        com.sankuai.meituan.mapsdk.maps.model.Projection mtProjection = mMTMap.getProjection();
        if (mtProjection != null) {
            return new MeituanProjectionImpl(mtProjection);
        }
        return null;
    }

    /**
     * Each successful call replaces mMeituanHeatOverlayImpl, the overlay that clear removes.
     */
    public HeatOverlay addHeatOverlay(HeatOverlayOptions heatOverlayOptions) {
        if (heatOverlayOptions == null) {
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions tmpOption = MeituanConvertUtils.convertHeatOverlayOptions(heatOverlayOptions);
        com.sankuai.meituan.mapsdk.maps.model.HeatOverlay mtHeatOverlay = mMTMap.addHeatOverlay(tmpOption);
        if (mtHeatOverlay == null) {
            return null;
        }
        mMeituanHeatOverlayImpl = new MeituanHeatOverlayImpl(this, mtHeatOverlay, heatOverlayOptions);
        return mMeituanHeatOverlayImpl;
    }

    public void setMyLocationStyle(MyLocationStyle myLocationStyle) {
        if (mIsDestroyed) {
            return;
        }
        mMTMap.setMyLocationStyle(MeituanConvertUtils.convertMyLocationStyle(myLocationStyle));
    }

    /**
     * Any exception from the SDK is printed and reported as 0.0f.
     */
    public float getScalePerPixel() {
        try {
            return mMTMap.getScalePerPixel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Registers an SDK screenshot listener that forwards only the bitmap callback; the status
     * variant does nothing. A null listener changes nothing.
     */
    public void getMapScreenShot(final QcsMap.OnMapScreenShotListener onMapScreenShotListener) {
        if (onMapScreenShotListener == null) {
            return;
        }
        mMTMap.setOnMapScreenShotListener(new MTMap.OnMapScreenShotListener() {
            public void onMapScreenShot(Bitmap bitmap) {
                onMapScreenShotListener.onMapScreenShot(bitmap);
            }

            public void onMapScreenShotWithStatus(Bitmap bitmap, int i) {

            }
        });
    }

    /**
     * x and y go to the SDK unchanged as a center proportion.
     */
    @Override
    public void setPointToCenter(final int x, final int y) {
        mMTMap.setCameraCenterProportion(x, y);
    }

    /**
     * Replaces the single gesture listener that each gesture override notifies first.
     */
    public void setMapGestureListener(final com.meituan.qcs.android.map.interfaces.MapGestureListener gestureListener) {
        this.mMapGestureListener = gestureListener;
    }

    public void addMapGestureListener(final com.meituan.qcs.android.map.interfaces.MapGestureListener gestureListener) {
        if (null != gestureListener) {
            this.mMapGestureListeners.add(gestureListener);
        }
    }

    public void removeMapGestureListener(final com.meituan.qcs.android.map.interfaces.MapGestureListener gestureListener) {
        if (null != gestureListener) {
            this.mMapGestureListeners.remove(gestureListener);
        }
    }

    public boolean isTrafficEnabled() {
        return mMTMap.isTrafficEnabled();
    }

    public void setTrafficEnabled(boolean enable) {
        mMTMap.setTrafficEnabled(enable);
    }

    /**
     * Null is ignored; listeners added here get start events from triggerOnMapStatusStart and
     * change and finish events from the camera bridge.
     */
    public void addMapStatusChangeListener(QcsMap.onMapStatusChangeListener listener) {
        if (null != listener) {
            this.mOnMapStatusChangeListeners.add(listener);
        }
    }

    public void removeMapStatusChangeListener(QcsMap.onMapStatusChangeListener listener) {
        if (null != listener) {
            this.mOnMapStatusChangeListeners.remove(listener);
        }
    }

    /**
     * The options go through MeituanConvertUtils before reaching the SDK; the one-argument form
     * below passes true for isEnable.
     */
    public void setMapViewStyle(boolean isEnable, CustomMapStyleOptions customMapStyleOptions) {
        mMTMap.setMapViewStyle(isEnable, MeituanConvertUtils.convertMapStyleOptions(customMapStyleOptions));
    }

    public void setMapViewStyle(CustomMapStyleOptions customMapStyleOptions) {
        setMapViewStyle(true, customMapStyleOptions);
    }

    /**
     * Intentionally does nothing.
     */
    public void setMapViewStyle(boolean isEnable, String stylePath) {
    }

    public void setCustomMapStylePath(String stylePath) {
        mMTMap.setCustomMapStylePath(stylePath);
    }

    public void setMapCustomEnable(boolean isEnable) {
        mMTMap.setMapCustomEnable(isEnable);
    }

    /**
     * Both directions go through MeituanConvertUtils: fromSdkTrafficStyle here, convertTrafficStyle in setTrafficStyle.
     */
    public TrafficStyle getTrafficStyle() {
        return MeituanConvertUtils.fromSdkTrafficStyle(mMTMap.getTrafficStyle());
    }

    public void setTrafficStyle(TrafficStyle trafficStyle) {
        mMTMap.setTrafficStyle(MeituanConvertUtils.convertTrafficStyle(trafficStyle));
    }

    /**
     * Null options or a null SDK polygon give null; otherwise the SDK polygon is wrapped together
     * with this map.
     */
    public Polygon addPolygon(PolygonOptions options) {
        if (options == null){
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.Polygon mtPolygon = mMTMap.addPolygon(MeituanConvertUtils.convertPolygonOptions(options));
        if (mtPolygon == null){
            return null;
        }
        return new MeituanPolygonImpl(this, mtPolygon);
    }

    public Circle addCircle(CircleOptions options) {
        if (options == null){
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.Circle circle = mMTMap.addCircle(MeituanConvertUtils.convertCircleOptions(options));
        if (circle == null){
            return null;
        }
        return new MeituanCircleImpl(this, circle);
    }

    public void setOnPoiClickListener(QcsMap.OnPoiClickListener onPoiClickListener) {
        this.onPoiClickListener = onPoiClickListener;
    }

    /**
     * Unlike the drag and info window bridges, selection events are forwarded even when the marker
     * is not in mMarkerKeeper, so the listener may receive null.
     */
    public void setOnMarkerSelectChangeListener(final QcsMap.OnMarkerSelectChangeListener listener) {
        if (listener == null) {
            this.mMTMap.setOnMarkerSelectChangeListener(null);
        } else {
            this.mMTMap.setOnMarkerSelectChangeListener(new MTMap.OnMarkerSelectChangeListener() {
                @Override
                public void onSelected(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    listener.onMarkerSelected(realMarker);
                }

                @Override
                public void onDeselected(Marker marker) {
                    com.meituan.qcs.android.map.interfaces.Marker realMarker = mMarkerKeeper.findMarker(marker);
                    listener.onMarkerDeselected(realMarker);
                }
            });
        }
    }

    public void clickToDeselectMarker(boolean enabled) {
        this.mMTMap.clickToDeselectMarker(enabled);
    }

    /**
     * Flags and padding values are passed to the SDK unchanged.
     */
    public void fitAllElement(boolean resetOrientation, boolean disableAnimate, boolean hideBottomCard, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mMTMap.fitAllElement(resetOrientation, disableAnimate, hideBottomCard, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * The QCS overlays are turned into SDK map elements by collectMapElements before fitting.
     */
    public void fitElement(List<Overlay> elements, boolean resetOrientation, boolean excludeMarker, boolean disableAnimate, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mMTMap.fitElement(MeituanConvertUtils.collectMapElements(elements), resetOrientation, excludeMarker, disableAnimate, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Ignored after onDestroy; null clears the SDK listener, and otherwise each SDK location
     * update is forwarded unchanged.
     */
    public void setOnLocationChangedListener(final com.meituan.qcs.android.map.interfaces.LocationSource.OnLocationChangedListener listener) {
        if (mIsDestroyed) {
            return;
        }
        if (listener == null) {
            mMTMap.setOnLocationChangedListener(null);
            return;
        }
        mMTMap.setOnLocationChangedListener(new com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /**
     * Returns null after onDestroy instead of querying the SDK.
     */
    @Nullable
    public Location getCurrentLocation() {
        if (mIsDestroyed) {
            return null;
        }
        return mMTMap.getCurrentLocation();
    }

    /**
     * Unchecked cast: the caller picks T, and a T that MTMap is not assignable to fails with
     * ClassCastException where the result is assigned.
     */
    public <T> T getOriginalObj() {
        return (T) mMTMap;
    }

    /**
     * Records the flag in the base-class field as well as setting it on the SDK.
     */
    public void setMultiInfoWindowEnabled(boolean isEnable) {
        mIsMultiInfoWindowEnabled = isEnable;
        mMTMap.setMultiInfoWindowEnabled(isEnable);
    }

    public void showBuildings(boolean isShow) {
        mMTMap.show3dBuilding(isShow);
    }

    /**
     * Null bounds reach the SDK as null, while the fit mode is converted in every case.
     */
    public void setRestrictBounds(LatLngBounds bounds, RestrictBoundsFitMode fitMode) {
        com.sankuai.meituan.mapsdk.maps.model.LatLngBounds internalBounds = null;
        if (bounds != null) {
            internalBounds = MeituanConvertUtils.convertLatLngBounds(bounds);
        }
        mMTMap.setRestrictBounds(internalBounds, MeituanConvertUtils.convertRestrictBoundsFitMode(fitMode));
    }

    /**
     * Records whether the coming camera change is a gesture and tells every status listener it is
     * starting. moveCamera and animateCamera call it with false and onZoom with true, so
     * mIsGesture reflects the most recent of these calls.
     */
    private void triggerOnMapStatusStart(boolean isGesture) {
        mIsGesture = isGesture;
        if (null != mOnMapStatusChangeListeners && !mOnMapStatusChangeListeners.isEmpty()) {
            for (QcsMap.onMapStatusChangeListener tmpStatusChangeListener : mOnMapStatusChangeListeners) {
                tmpStatusChangeListener.onMapStatusChangeStart(mIsGesture);
            }
        }
    }

    /**
     * Each gesture override notifies the single listener, then every member of the set, and
     * returns false to the SDK.
     */
    @Override
    public boolean onDoubleTap(final float x, final float y) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onDoubleTap(x, y);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onDoubleTap(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTap(final float x, final float y) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onSingleTap(x, y);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onSingleTap(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean onFling(final float velocityX, final float velocityY) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onFling(velocityX, velocityY);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onFling(velocityX, velocityY);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(final float distanceX, final float distanceY) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onScroll(distanceX, distanceY);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onScroll(distanceX, distanceY);
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(final float x, final float y) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onLongPress(x, y);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onLongPress(x, y);
            }
        }
        return false;
    }

    /**
     * Before forwarding, starts a status change with true, the only place mIsGesture becomes true;
     * the coordinates reach QCS listeners through onDown.
     */
    @Override
    public boolean onZoom(final float x, final float y) {
        triggerOnMapStatusStart(true);
        if (mMapGestureListener != null) {
            mMapGestureListener.onDown(x, y);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onDown(x, y);
            }
        }
        return false;
    }

    /**
     * Forwarded to QCS listeners as onUp with the same two values; no status start is raised.
     */
    @Override
    public boolean onRotate(final float x, final float y) {
        if (mMapGestureListener != null) {
            mMapGestureListener.onUp(x, y);
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onUp(x, y);
            }
        }
        return false;
    }

    /**
     * Forwarded to QCS listeners as onMapStable; no status start is raised here.
     */
    @Override
    public void onTouchStart() {
        if (mMapGestureListener != null) {
            mMapGestureListener.onMapStable();
        }
        if (null != mMapGestureListeners && !mMapGestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener tmpListener : mMapGestureListeners) {
                tmpListener.onMapStable();
            }
        }
    }

    /**
     * Returns the value given to the constructor, which setMapType does not change.
     */
    protected int getMapType() {
        return mMapType;
    }

    /**
     * The level is normalized by MeituanConvertUtils before the SDK sees it.
     */
    public void setMapType(int mapType) {
        mMTMap.setMapType(MeituanConvertUtils.normalizeLevel(mapType));
    }

    public AbstractMapView.Platform getPlatform() {
        return this.mPlatform;
    }

    public void setPlatform(AbstractMapView.Platform platform) {
        this.mPlatform = platform;
    }


    /**
     * Always returns null, whatever context is passed.
     */
    public String getMapPlatformId(Context context) {
        return null;
    }
}
