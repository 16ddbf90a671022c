package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A dynamic map of a page's script: its pictures by name and its GeoJSON feature collections by key,
 * their features by "id". This map SDK has no dynamic map layer, so they are kept, not drawn.
 */
public class MsiDynamicMap {

    private final String name;
    final Map<String, String> resources = new HashMap<>();
    final Map<String, JsonObject> geoJsons = new HashMap<>();

    public MsiDynamicMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Puts the features in the collection of the key, each in the place of the one of its id. */
    void setFeatures(String key, JsonArray features) {
        JsonObject collection = geoJsons.get(key);
        if (collection == null) {
            collection = new JsonObject();
            collection.addProperty("type", "FeatureCollection");
            collection.add("features", new JsonArray());
            geoJsons.put(key, collection);
        }
        for (JsonElement feature : features) {
            removeFeature(key, idOf(feature));
            collection.getAsJsonArray("features").add(feature);
        }
    }

    void removeFeature(String key, String id) {
        JsonObject collection = geoJsons.get(key);
        if (collection == null || id == null || !collection.has("features")) {
            return;
        }
        JsonArray features = collection.getAsJsonArray("features");
        for (int i = features.size() - 1; i >= 0; i--) {
            if (id.equals(idOf(features.get(i)))) {
                features.remove(i);
            }
        }
    }

    private static String idOf(JsonElement feature) {
        return feature.isJsonObject() && feature.getAsJsonObject().has("id")
                ? feature.getAsJsonObject().get("id").getAsString() : null;
    }

    /** Takes its GeoJSON off the map; its pictures stay. */
    public void removeDynamicOverlay() {
        geoJsons.clear();
    }

    public void removeDynamicMap() {
        geoJsons.clear();
        resources.clear();
    }
}
