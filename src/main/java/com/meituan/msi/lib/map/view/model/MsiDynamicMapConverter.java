/*
 * Holds at most one dynamic map per map view and sends the script's dynamic map calls to it.
 * createDynamicMap must come first: every other call fails with error 1201 until it has run, and
 * again after removeDynamicMap. Calls that also need a "key" check for the map first, so a missing
 * map is reported before a missing key. Each call reports to the context once, with success or an
 * error.
 */
package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.view.map.MsiMapView;

import java.util.Map;

/**
 * The dynamic map calls of a page's script on a map view: create it ("name"), add pictures
 * ("resources": name to path) or remove them ("names"), add a GeoJSON collection ("key", "geoJSON"),
 * put or remove features of one ("key", "features" / "ids"), remove all GeoJSON, remove the map.
 */
public class MsiDynamicMapConverter {

    private final MsiMapView mapView;
    private MsiDynamicMap msiDynamicMap;

    public MsiDynamicMapConverter(MsiMapView mapView) {
        this.mapView = mapView;
    }

    public MsiDynamicMap getMsiDynamicMap() {
        return msiDynamicMap;
    }

    public void createDynamicMap(JsonObject param, MapContext context) {
        // Creating again drops the previous map with its pictures and GeoJSON; a missing name is
        // allowed.
        msiDynamicMap = new MsiDynamicMap(param.has("name") ? param.get("name").getAsString() : "");
        context.onSuccess(null);
    }

    public void addDynamicMapResources(JsonObject param, MapContext context) {
        if (checkCreated(context)) {
            JsonObject resources = param.has("resources") ? param.getAsJsonObject("resources") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : resources.entrySet()) {
                // A name already present gets the new path.
                msiDynamicMap.resources.put(entry.getKey(), entry.getValue().getAsString());
            }
            context.onSuccess(null);
        }
    }

    public void removeDynamicMapResources(JsonObject param, MapContext context) {
        if (checkCreated(context)) {
            JsonArray names = param.has("names") ? param.getAsJsonArray("names") : new JsonArray();
            for (JsonElement name : names) {
                // Names that are not present are passed over.
                msiDynamicMap.resources.remove(name.getAsString());
            }
            context.onSuccess(null);
        }
    }

    public void addDynamicMapGeoJSON(JsonObject param, MapContext context) {
        if (checkCreated(context) && checkKey(param, context)) {
            JsonObject geoJson = param.has("geoJSON") ? param.getAsJsonObject("geoJSON") : new JsonObject();
            // The key's old collection is dropped first, so the new GeoJSON replaces it rather
            // than merging; only its "features" are kept, in a new FeatureCollection.
            msiDynamicMap.geoJsons.remove(param.get("key").getAsString());
            msiDynamicMap.setFeatures(param.get("key").getAsString(),
                    geoJson.has("features") ? geoJson.getAsJsonArray("features") : new JsonArray());
            context.onSuccess(null);
        }
    }

    public void setFeatureWithGeoJSONKey(JsonObject param, MapContext context) {
        if (checkCreated(context) && checkKey(param, context)) {
            if (!param.has("features")) {
                context.onError(1201, "no features");
                return;
            }
            // Adds to the key's collection, making one if there is none; a feature with an id
            // replaces the earlier ones of that id, and one without an id is always appended.
            msiDynamicMap.setFeatures(param.get("key").getAsString(), param.getAsJsonArray("features"));
            context.onSuccess(null);
        }
    }

    public void removeFeatureWithGeoJSONKey(JsonObject param, MapContext context) {
        if (checkCreated(context) && checkKey(param, context)) {
            JsonArray ids = param.has("ids") ? param.getAsJsonArray("ids") : new JsonArray();
            for (JsonElement id : ids) {
                // Ids that are not found, and keys with no collection, are passed over, and the
                // call still succeeds.
                msiDynamicMap.removeFeature(param.get("key").getAsString(), id.getAsString());
            }
            context.onSuccess(null);
        }
    }

    public void removeAllGeoJSON(JsonObject param, MapContext context) {
        if (checkCreated(context)) {
            // Clears every key's collection, so later feature calls on a key start from an empty
            // one.
            msiDynamicMap.removeDynamicOverlay();
            context.onSuccess(null);
        }
    }

    public void removeDynamicMap(JsonObject param, MapContext context) {
        if (checkCreated(context)) {
            msiDynamicMap.removeDynamicMap();
            // Cleared before it is dropped, then set to null, so any later call other than create
            // fails as not created.
            msiDynamicMap = null;
            context.onSuccess(null);
        }
    }

    private boolean checkCreated(MapContext context) {
        if (msiDynamicMap == null) {
            context.onError(1201, "dynamic map is not created");
            return false;
        }
        return true;
    }

    private static boolean checkKey(JsonObject param, MapContext context) {
        if (!param.has("key")) {
            context.onError(1201, "no key");
            return false;
        }
        return true;
    }
}
