/*
 * Mirrors a map view's camera and gesture settings into fields and applies the settings a script
 * sends. updateOptions copies the map's state into the fields; resetOptions writes only the keys
 * present in its param to the map and leaves the fields alone, so they stay as they were until
 * updateOptions runs again. The script's rotate runs the opposite way to the map's bearing, so
 * both methods convert between the two.
 */
package com.meituan.msi.lib.map.view.map;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A map view's options as a page's script reads them (its fields, as JSON) and sets them: the camera
 * ("scale", "rotate", "skew"), the gestures ("enableZoom", "enableScroll", "enableRotate",
 * "enableOverlooking"), "showCompass", "enableTraffic", and the zoom mode.
 */
public class MsiMapOptions {

    private float scale;
    private float rotate;
    private float skew;
    private boolean enableZoom;
    private boolean enableScroll;
    private boolean enableRotate;
    private boolean enableOverlooking;
    private boolean showCompass;
    private boolean enableTraffic;
    private String zoomMode;

    public void updateOptions(MsiMapView mapView) {
        MTMap map = mapView.getMtMap();
        CameraPosition position = map.getCameraPosition();
        // With no camera position the camera fields keep their last values.
        if (position != null) {
            scale = position.zoom;
            // Rotate is the bearing measured the other way: a bearing of 90 gives a rotate of 270,
            // and a bearing of 0 stays 0.
            rotate = position.bearing > 0 ? 360 - position.bearing : 0;
            skew = position.tilt;
        }
        UiSettings settings = map.getUiSettings();
        if (settings != null) {
            enableZoom = settings.isZoomGesturesEnabled();
            enableScroll = settings.isScrollGesturesEnabled();
            enableRotate = settings.isRotateGesturesEnabled();
            enableOverlooking = settings.isTiltGesturesEnabled();
            showCompass = settings.isCompassEnabled();
        }
        enableTraffic = map.isTrafficEnabled();
    }

    public void zoomMode(ZoomMode mode) {
        // The enum's name in lower case, or null when no mode is given.
        zoomMode = mode == null ? null : mode.name().toLowerCase();
    }

    /** Sets the options the param gives; the others stay. */
    public void resetOptions(MsiMapView mapView, JsonObject param) {
        MTMap map = mapView.getMtMap();
        UiSettings settings = map.getUiSettings();
        if (settings != null) {
            if (param.has("enableZoom")) {
                settings.setZoomGesturesEnabled(param.get("enableZoom").getAsBoolean());
            }
            if (param.has("enableScroll")) {
                settings.setScrollGesturesEnabled(param.get("enableScroll").getAsBoolean());
            }
            if (param.has("enableRotate")) {
                settings.setRotateGesturesEnabled(param.get("enableRotate").getAsBoolean());
            }
            if (param.has("enableOverlooking")) {
                settings.setTiltGesturesEnabled(param.get("enableOverlooking").getAsBoolean());
            }
            if (param.has("showCompass")) {
                settings.setCompassEnabled(param.get("showCompass").getAsBoolean());
            }
        }
        if (param.has("enableTraffic")) {
            map.setTrafficEnabled(param.get("enableTraffic").getAsBoolean());
        }
        if (param.has("scale")) {
            map.setZoomLevel(param.get("scale").getAsFloat());
        }
        // Rotate and skew can only be set through a whole camera position, so the current one
        // supplies the target and any value the param leaves out.
        if (param.has("rotate") || param.has("skew")) {
            CameraPosition position = map.getCameraPosition();
            if (position != null) {
                // The param's scale goes into this move too, so the move carries the requested
                // scale whatever getCameraPosition reports.
                float zoom = param.has("scale") ? param.get("scale").getAsFloat() : position.zoom;
                // Back from rotate to bearing: rotate 90 gives (360 - 90) % 360 = 270, and rotate
                // 0 gives 0 rather than 360.
                float bearing = param.has("rotate") ? (360 - param.get("rotate").getAsFloat()) % 360 : position.bearing;
                float tilt = param.has("skew") ? param.get("skew").getAsFloat() : position.tilt;
                map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(position.target, zoom, tilt, bearing)));
            }
        }
    }
}
