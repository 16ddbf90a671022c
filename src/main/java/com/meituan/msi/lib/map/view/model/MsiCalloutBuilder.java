/*
 * Builds a plain TextView as a marker's callout, taking only the style keys its "callout" holds.
 * It needs a context and a JSON object carried by the marker.
 */
package com.meituan.msi.lib.map.view.model;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ColorUtils;
import com.meituan.msi.util.DisplayUtils;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

/**
 * The callout (info window) of a marker of a page's script, from the "callout" of its JSON: "content",
 * "color", "bgColor", "fontSize" (dp), "padding" (dp). Null for a marker without one.
 */
public class MsiCalloutBuilder {

    public View getInfoWindow(MapContext msiContext, Marker marker, int pageId) {
        // The marker's object is where its JSON is expected to be; anything else counts as no
        // callout.
        if (msiContext == null || !(marker.getObject() instanceof JsonObject)) {
            return null;
        }
        JsonObject object = (JsonObject) marker.getObject();
        if (!object.has("callout")) {
            return null;
        }
        JsonObject callout = object.getAsJsonObject("callout");
        TextView view = new TextView(msiContext.getContext());
        // Without "content" the view is made with empty text.
        view.setText(callout.has("content") ? callout.get("content").getAsString() : "");
        if (callout.has("color")) {
            view.setTextColor(ColorUtils.parseColor(callout.get("color").getAsString(), "color"));
        }
        if (callout.has("bgColor")) {
            view.setBackgroundColor(ColorUtils.parseColor(callout.get("bgColor").getAsString(), "bgColor"));
        }
        if (callout.has("fontSize")) {
            // The font size is taken in dp, not sp, so the system font scale does not change it.
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, callout.get("fontSize").getAsFloat());
        }
        if (callout.has("padding")) {
            // One padding value, turned from dp into pixels, is used on all four sides.
            int padding = DisplayUtils.dpToPx(callout.get("padding").getAsFloat());
            view.setPadding(padding, padding, padding, padding);
        }
        return view;
    }
}
