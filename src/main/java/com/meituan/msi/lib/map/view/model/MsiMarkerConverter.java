/*
 * Places each entry of "markers" on the map view's map and records it in the view's marker table
 * under its integer id. Options come from the entry's fields. The marker gets its JSON and alpha
 * after it is added, and an "ALWAYS" callout is opened at once. Icons come from the view's bitmap
 * cache when present. Otherwise they are loaded, cached and set once the bitmap arrives, so the
 * marker shows the default icon until then. No success or error is reported from here.
 */
package com.meituan.msi.lib.map.view.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ImageUtils;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.meituan.msi.lib.map.view.map.MsiMapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the "markers" of a page's script on the map, each under its "id" (a marker of the same id is
 * replaced): place, "rotate", "alpha", "zIndex", "anchor" {x, y}, "title", "iconPath" (loaded once a map
 * view, through its bitmap cache) and "callout" {display}. The marker keeps its JSON as its object.
 */
public class MsiMarkerConverter implements IMapElementConverter {

    private final MsiMapView mapView;
    private final MapContext msiContext;
    private final JsonObject param;
    // Picasso holds its targets weakly.
    private final List<Target> iconTargets = new ArrayList<>();

    public MsiMarkerConverter(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        this.mapView = mapView;
        this.msiContext = msiContext;
        this.param = param;
    }

    @Override
    public void convertJsonToMap() {
        // A null request, or one with no "markers", returns without effect.
        if (param == null || !param.has("markers")) {
            return;
        }
        JsonArray markers = param.get("markers").getAsJsonArray();
        for (int i = 0; i < markers.size(); i++) {
            addMarker(markers.get(i).getAsJsonObject());
        }
    }

    private void addMarker(JsonObject object) {
        LatLng position = MapJsonUtils.parseLatLng(object);
        // An entry with no id or no readable place is skipped without an error.
        if (!object.has("id") || position == null) {
            return;
        }
        int id = object.get("id").getAsInt();
        MarkerOptions options = new MarkerOptions().setPosition(position);
        if (object.has("rotate")) {
            options.setRotation(object.get("rotate").getAsFloat());
        }
        if (object.has("zIndex")) {
            options.setZIndex(object.get("zIndex").getAsInt());
        }
        if (object.has("title")) {
            options.setTitle(object.get("title").getAsString());
        }
        if (object.has("anchor")) {
            JsonObject anchor = object.getAsJsonObject("anchor");
            // Each missing axis takes its own default, so an anchor of {x: 0.2} gives (0.2, 1).
            options.setAnchor(anchor.has("x") ? anchor.get("x").getAsFloat() : 0.5f,
                    anchor.has("y") ? anchor.get("y").getAsFloat() : 1f);
        }
        String display = null;
        if (object.has("callout")) {
            JsonObject callout = object.getAsJsonObject("callout");
            // Any "callout" object turns the info window on. Its display defaults to "BYCLICK", so
            // only "ALWAYS" opens it below.
            display = callout.has("display") ? callout.get("display").getAsString() : "BYCLICK";
            options.infoWindowEnable(true);
        }
        // The old marker of this id leaves the map before the new one is added, and its table
        // entry is overwritten below.
        MsiMarker old = mapView.getMarkers().get(id);
        if (old != null) {
            old.removeFromMap();
        }
        final Marker marker = mapView.getMtMap().addMarker(options);
        if (marker == null) {
            return;
        }
        marker.setObject(object);
        if (object.has("alpha")) {
            marker.setAlpha(object.get("alpha").getAsFloat());
        }
        mapView.getMarkers().put(id, new MsiMarker(marker, object, display));
        if ("ALWAYS".equals(display)) {
            marker.showInfoWindow();
        }
        if (object.has("iconPath")) {
            setIcon(marker, object.get("iconPath").getAsString());
        }
    }

    private void setIcon(final Marker marker, final String iconPath) {
        // The cache belongs to the map view, so a path loaded once serves every later marker that
        // uses it, across converters.
        final LruCache<String, BitmapDescriptor> cache = mapView.getsMarkerBitmapCache();
        BitmapDescriptor icon = cache.get(iconPath);
        if (icon != null) {
            marker.setIcon(icon);
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDescriptor loaded = BitmapDescriptorFactory.fromBitmap(bitmap);
                cache.put(iconPath, loaded);
                marker.setIcon(loaded);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Kept here until the load calls back; the list lives as long as this converter.
        iconTargets.add(target);
        ImageUtils.getInstance(msiContext.getContext()).loadBitmap(msiContext, iconPath, "markerIcon", target);
    }
}
