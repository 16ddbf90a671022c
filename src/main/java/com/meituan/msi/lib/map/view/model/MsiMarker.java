package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

/**
 * A marker of a page's script on the map: its map marker, the JSON it was made from, and when its
 * callout shows ("BYCLICK": on a click, "ALWAYS": at once).
 */
public class MsiMarker {

    private final Marker marker;
    private final JsonObject params;
    public String infoWindowDisplay;

    public MsiMarker(Marker marker, JsonObject params, String infoWindowDisplay) {
        this.marker = marker;
        this.params = params;
        this.infoWindowDisplay = infoWindowDisplay;
    }

    public Marker getMarker() {
        return marker;
    }

    public JsonObject getParams() {
        return params;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    public void select(boolean select) {
        marker.setSelect(select);
    }

    public void removeFromMap() {
        marker.remove();
    }
}
