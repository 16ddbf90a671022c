/*
 * Builds CameraUpdates that only record which call was made and its arguments in a
 * CameraUpdateMessage, so they can be made before any engine exists. When the map applies one,
 * toEngineUpdate reads the map type last stored in MapTypeUtils, loads that engine's
 * ICameraUpdateFactory by class name through Reflection, caches it per type and replays the
 * recorded call on it. The engine's result is wrapped in EngineUpdate and kept by the
 * CameraUpdate. Because of that, the conversion happens once per update, and an update reused
 * after the type changes stays with its first engine.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.sankuai.meituan.mapsdk.mapcore.utils.Reflection;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdate;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * Makes CameraUpdates. Each one records its call; the engine of the map type in use (MapTypeUtils) turns
 * it into its own update when the map applies it.
 */
public final class CameraUpdateFactory {

    /**
     * Engine factories by map type. A type is stored only once its class was made, so a failed
     * load is tried again on the next call; all reads and writes happen inside the synchronized
     * engineFactory.
     */
    private static final SparseArray<ICameraUpdateFactory> ENGINE_FACTORIES = new SparseArray<>();

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition) {
        // Only the target position is recorded; the engine factory decides how to move to it.
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_CAMERA_POSITION);
        message.newCameraPositionParamPosition = cameraPosition;
        return new CameraUpdate(message);
    }

    /**
     * The camera position, with the padding (pixels) of the view kept in the message as a bounds
     * update's is.
     */
    public static CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition, int left, int top,
                                                 int right, int bottom) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_CAMERA_POSITION);
        message.newCameraPositionParamPosition = cameraPosition;
        message.newLatLngBoundsRectParamPaddingLeft = left;
        message.newLatLngBoundsRectParamPaddingTop = top;
        message.newLatLngBoundsRectParamPaddingRight = right;
        message.newLatLngBoundsRectParamPaddingBottom = bottom;
        return new CameraUpdate(message);
    }

    public static CameraUpdate newLatLng(@NonNull LatLng latLng) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_LATLNG);
        message.newLatLngParamLatLng = latLng;
        return new CameraUpdate(message);
    }

    public static CameraUpdate newLatLngZoom(@NonNull LatLng latLng, float zoom) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_LATLNG_ZOOM);
        // The position shares newLatLng's field and the zoom shares zoomParam, so only the message
        // type tells these calls apart.
        message.newLatLngParamLatLng = latLng;
        message.zoomParam = zoom;
        return new CameraUpdate(message);
    }

    public static CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int padding) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_LATLNG_BOUNDS);
        message.newLatLngBoundsParamBounds = bounds;
        message.newLatLngBoundsParamPadding = padding;
        return new CameraUpdate(message);
    }

    public static CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int width, int height, int padding) {
        // Width, height and padding go into fields separate from the two-argument form, under a
        // message type of their own.
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_LATLNG_BOUNDS_SIZE);
        message.newLatLngBoundsSizeParamBounds = bounds;
        message.newLatLngBoundsSizeParamWidth = width;
        message.newLatLngBoundsSizeParamHeight = height;
        message.newLatLngBoundsSizeParamPadding = padding;
        return new CameraUpdate(message);
    }

    /**
     * Bounds with a padding of its own on each side, given left, right, top, bottom.
     */
    public static CameraUpdate newLatLngBoundsRect(@NonNull LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        // Parameters come in the order left, right, top, bottom, not the left, top, right, bottom
        // of Android's padding setters, and toEngineUpdate passes them on in this same order.
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.NEW_LATLNG_BOUNDS_RECT);
        message.newLatLngBoundsRectParamBounds = bounds;
        message.newLatLngBoundsRectParamPaddingLeft = paddingLeft;
        message.newLatLngBoundsRectParamPaddingRight = paddingRight;
        message.newLatLngBoundsRectParamPaddingTop = paddingTop;
        message.newLatLngBoundsRectParamPaddingBottom = paddingBottom;
        return new CameraUpdate(message);
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.SCROLL_BY);
        message.scrollByParamX = xPixel;
        message.scrollByParamY = yPixel;
        return new CameraUpdate(message);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(new CameraUpdateMessage(CameraUpdateMessage.ZOOM_IN));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(new CameraUpdateMessage(CameraUpdateMessage.ZOOM_OUT));
    }

    public static CameraUpdate zoomTo(float zoom) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.ZOOM_TO);
        message.zoomParam = zoom;
        return new CameraUpdate(message);
    }

    public static CameraUpdate zoomBy(float amount) {
        // zoomParam holds an amount to add here, not a target level as in zoomTo; only the message
        // type tells the engine factory which.
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.ZOOM_BY);
        message.zoomParam = amount;
        return new CameraUpdate(message);
    }

    public static CameraUpdate zoomBy(float amount, @NonNull Point focus) {
        CameraUpdateMessage message = new CameraUpdateMessage(CameraUpdateMessage.ZOOM_BY_FOCUS);
        message.zoomParam = amount;
        // The Point is kept by reference and only read when the update is applied, so changing it
        // before then moves the focus.
        message.zoomByParamFocus = focus;
        return new CameraUpdate(message);
    }

    /**
     * The engine factory of a map type: the adapter module's CameraUpdateFactory, found by name.
     */
    private static synchronized ICameraUpdateFactory engineFactory(int mapType) {
        // synchronized, so two threads cannot load the same type at once and both store a factory.
        ICameraUpdateFactory factory = ENGINE_FACTORIES.get(mapType);
        if (factory == null) {
            String className;
            if (mapType == MapsInitializer.MAP_TYPE_TENCENT) {
                className = "com.sankuai.meituan.mapsdk.tencentadapter.TencentCameraUpdateFactory";
            } else if (mapType == MapsInitializer.MAP_TYPE_BAIDU) {
                className = "com.sankuai.meituan.mapsdk.baiduadapter.BaiduCameraUpdateFactory";
            } else if (mapType == MapsInitializer.MAP_TYPE_GAODE) {
                className = "com.sankuai.meituan.mapsdk.gaodeadapter.GaodeCameraUpdateFactory";
            } else {
                // Only three known engine types are mapped to a class; any other value gives null,
                // and nothing is cached for it.
                return null;
            }
            // Reflection gives null when the engine's module is not in the app or its class cannot
            // be made, and that null reaches the caller without being cached.
            factory = (ICameraUpdateFactory) Reflection.createInstance(className);
            if (factory != null) {
                ENGINE_FACTORIES.put(mapType, factory);
            }
        }
        return factory;
    }

    /**
     * Turns a recorded call into the update of the engine in use; null when there is no such engine.
     */
    static ICameraUpdate toEngineUpdate(@NonNull CameraUpdateMessage m) {
        // The type is read when the update is applied, not when it was created, so it follows
        // whichever map stored its type last.
        ICameraUpdateFactory f = engineFactory(MapTypeUtils.getMapType());
        if (f == null) {
            return null;
        }
        CameraUpdate update;
        // Each case replays the recorded call with the fields that the matching factory method
        // filled.
        switch (m.type) {
            case CameraUpdateMessage.NEW_CAMERA_POSITION:
                update = f.newCameraPosition(m.newCameraPositionParamPosition);
                break;
            case CameraUpdateMessage.NEW_LATLNG:
                update = f.newLatLng(m.newLatLngParamLatLng);
                break;
            case CameraUpdateMessage.NEW_LATLNG_ZOOM:
                update = f.newLatLngZoom(m.newLatLngParamLatLng, m.zoomParam);
                break;
            case CameraUpdateMessage.SCROLL_BY:
                update = f.scrollBy(m.scrollByParamX, m.scrollByParamY);
                break;
            case CameraUpdateMessage.ZOOM_IN:
                update = f.zoomIn();
                break;
            case CameraUpdateMessage.ZOOM_OUT:
                update = f.zoomOut();
                break;
            case CameraUpdateMessage.ZOOM_TO:
                update = f.zoomTo(m.zoomParam);
                break;
            case CameraUpdateMessage.ZOOM_BY:
                update = f.zoomBy(m.zoomParam);
                break;
            case CameraUpdateMessage.ZOOM_BY_FOCUS:
                update = f.zoomBy(m.zoomParam, m.zoomByParamFocus);
                break;
            case CameraUpdateMessage.NEW_LATLNG_BOUNDS:
                update = f.newLatLngBounds(m.newLatLngBoundsParamBounds, m.newLatLngBoundsParamPadding);
                break;
            case CameraUpdateMessage.NEW_LATLNG_BOUNDS_RECT:
                update = f.newLatLngBoundsRect(m.newLatLngBoundsRectParamBounds,
                        m.newLatLngBoundsRectParamPaddingLeft, m.newLatLngBoundsRectParamPaddingRight,
                        m.newLatLngBoundsRectParamPaddingTop, m.newLatLngBoundsRectParamPaddingBottom);
                break;
            case CameraUpdateMessage.NEW_LATLNG_BOUNDS_SIZE:
                update = f.newLatLngBounds(m.newLatLngBoundsSizeParamBounds, m.newLatLngBoundsSizeParamWidth,
                        m.newLatLngBoundsSizeParamHeight, m.newLatLngBoundsSizeParamPadding);
                break;
            case CameraUpdateMessage.NEW_LATLNG_BOUNDS_HORIZONTAL_VERTICAL:
                // Horizontal padding becomes both left and right, and vertical padding both top
                // and bottom, of a bounds-rect update; for example, horizontal 20 and vertical 40
                // give left 20, right 20, top 40, bottom 40.
                update = f.newLatLngBoundsRect(m.newLatLngBoundsHorizontalVerticalParamBounds,
                        m.newLatLngBoundsHorizontalVerticalParamPaddingHorizontal,
                        m.newLatLngBoundsHorizontalVerticalParamPaddingHorizontal,
                        m.newLatLngBoundsHorizontalVerticalParamPaddingVertical,
                        m.newLatLngBoundsHorizontalVerticalParamPaddingVertical);
                break;
            default:
                // An unrecognized type gives null, which CameraUpdate.getNativeUpdate returns as
                // no update, and the conversion is tried again on its next call.
                return null;
        }
        // A null engine result stays null rather than being wrapped, so the CameraUpdate keeps no
        // update and tries again later.
        return update == null ? null : new EngineUpdate(update);
    }

    /**
     * An engine factory's CameraUpdate, seen as the ICameraUpdate it carries.
     */
    private static final class EngineUpdate implements ICameraUpdate {
        private final CameraUpdate update;

        EngineUpdate(CameraUpdate update) {
            this.update = update;
        }

        @Override
        public Object getNativeUpdate() {
            // Asks the engine's CameraUpdate for its native object each time rather than storing
            // it here.
            return update.getNativeUpdate();
        }
    }
}
